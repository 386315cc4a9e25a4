/*
 * Covers the newer start screen: its grid of eight modes, a tap that opens the mode's gallery with
 * the pick limit that mode sets, and the storage permission flow. The second test runs one request
 * through a rationale dialog, then through a second denial that leads to the app's settings page.
 * Finally a result from settings, with the permission now granted, opens the tapped mode's
 * gallery.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.helpers.appHelpers.Resources;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startScreenListsTheEightModesAndOpensTheTappedModesGallery() throws Exception {
        MirrorGallery gallery = tapMode("mirrors_btn");
        // Mirror mode takes a single photo, which the gallery's static limit shows.
        assertEquals(1, com.telmeLix.galleries.NewMainActivity.CURRENT_MAX_SELECT);
        assertTrue(gallery.findViewById(R.id.gridGallery).isShown());
        // The modes are counted on a second, fresh start screen.
        RecyclerView grid = startApp().findViewById(R.id.optionsGridView);
        assertEquals(8, grid.getAdapter().getItemCount());
    }

    /**
     * Without the storage permission a tap asks for it. The user denies it, then asks for it again, then grants it
     * in the settings: the start screen stays all along, and the tapped mode opens.
     */
    @Test
    public void withoutTheStoragePermissionATapAsksForItAgainAndInTheSettingsUntilTheModeOpens() {
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(storage);
        NewStartActivity start = startApp();
        Resources.isMultiDerivats = false; // an app with a single mode: the start screen closes when the user gives up
        click(find(start.findViewById(R.id.optionsGridView), "free_edit_btn"));

        // While a rationale may be shown, the denial leads to a dialog whose positive button asks
        // again.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        deny(start, storage);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(start.isFinishing());

        // Without a rationale, the positive button sends the user to the app's settings page
        // instead.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(storage, false);
        deny(start, storage);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(start.isFinishing());
        Intent settings = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // RESULT_CANCELED is passed on purpose: the gallery must open because the permission is
        // now granted, whatever the result code.
        start.onActivityResult(StartActivity.REQUEST_EXTERNAL_STORAGE_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(FreeHandGallery.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
