/*
 * Drives the finish screen reached from the editor's Done. Saving should write the finished
 * picture as one PNG in the public Pictures folder. Sharing should target an installed app, or the
 * system chooser, with a readable content URI, while a missing app only shows a toast. Starting a
 * new image should close both the editor and the finish screen. done builds the route from the
 * start screen through the free edit gallery and the editor, and stores that editor in the editor
 * field, which the New checks read later.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.share.ShareManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FinishTest extends AppTest {
    /**
     * Both halves of the test photo use this one colour, so any sampled pixel of the photo region
     * should match it exactly.
     */
    static final int RED = Color.rgb(220, 30, 30);

    /**
     * Set by done, so it is null until done runs; the New checks use it to see that the editor
     * closed along with the finish screen.
     */
    EditorActivity editor;

    /** From the start screen's free edit button to the editor's Done: the finish screen it asks for. */
    Intent done(NewStartActivity start) throws Exception {
        // A 90x60 photo, red in both halves, is written first so the gallery opened by the tap has
        // a photo at grid position 0.
        photo("finish", 90, 60, RED, RED);
        click(find(start.findViewById(R.id.optionsGridView), "free_edit_btn"));
        editor = pick(next(start), 0);
        click(editor.findViewById(R.id.buttonFinish));
        // Done is expected to start the finish screen; the intent it started is returned so finish
        // can replay it with the same extras.
        return shadowOf(editor).getNextStartedActivity();
    }

    /**
     * Builds the finish screen from the exact intent the editor's Done produced.
     */
    FinishActivity finish(NewStartActivity start) throws Exception {
        return start(FinishActivity.class, done(start));
    }

    @Test
    public void finishScreenSavesSharesAndGoesBackToTheStartScreenForANewImage() throws Exception {
        NewStartActivity start = startApp();
        FinishActivity finish = finish(start);
        // A private copy, so the later checks compare against the picture as it was when the
        // finish screen opened, whatever later happens to the shared static field.
        Bitmap picture = TelmeLix.finishBitmap.copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(contains(picture, RED));

        // mainOption5 saves: exactly one PNG should appear under Pictures/<app name>, and a toast
        // should confirm it.
        click(finish.findViewById(R.id.mainOption5));
        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                finish.getString(R.string.app_name)).listFiles((dir, name) -> name.endsWith(".png"));
        assertEquals(1, saved.length);
        // sameAs compares size, config and pixels, so the PNG written and read back must match the
        // picture exactly.
        assertTrue(picture.sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        assertEquals(finish.getString(R.string.ImageSavedToGalleryMessage), ShadowToast.getTextOfLatestToast());

        String facebook = ShareManager.getInstance().facebookPackName;
        PackageInfo app = new PackageInfo();
        app.packageName = facebook;
        // Robolectric's package manager knows only the apps that are registered with it, so a bare
        // PackageInfo under the Facebook package name makes mainOption2 share directly instead of
        // showing the not-installed toast that mainOption3 gives in the next test.
        shadowOf(finish.getPackageManager()).installPackage(app);
        click(finish.findViewById(R.id.mainOption2));
        Intent share = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(facebook, share.getPackage());
        assertTrue(share.getType().startsWith("image/"));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI with read permission granted rather than as a file
        // path, so the receiving app can open it.
        assertEquals("content", stream.getScheme());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Bitmap shared;
        // Reading through the content resolver checks that the provider really serves the written
        // picture.
        try (InputStream in = finish.getContentResolver().openInputStream(stream)) {
            shared = BitmapFactory.decodeStream(in);
        }
        // Both sizes are joined into one string so that a failure shows both dimensions; the
        // centre pixel only has to be strongly red, which allows for an image type that does not
        // encode exactly.
        assertEquals(picture.getWidth() + "x" + picture.getHeight(), shared.getWidth() + "x" + shared.getHeight());
        int middle = shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);

        click(finish.findViewById(R.id.buttonNew));
        // New asks for confirmation first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the posted work run so that the closing takes effect before the checks.
        idle();
        // the start screen the mode was tapped on is still below: the editor and the finish screen close onto it
        assertTrue(finish.isFinishing() && editor.isFinishing());
        assertFalse(start.isFinishing());
        // With several modes nothing new is started: the app falls back onto the start screen that
        // is already open.
        assertNull(shadowOf(finish).getNextStartedActivity());
    }

    @Test
    public void shareToAMissingAppOrTheChooserAndWithOneModeANewImageStartsTheStartScreen() throws Exception {
        FinishActivity finish = finish(startApp());
        // This target app is not installed here, so nothing starts and only a toast appears.
        click(finish.findViewById(R.id.mainOption3));
        assertNull(shadowOf(finish).getNextStartedActivity());
        assertEquals(finish.getString(R.string.app_not_installed), ShadowToast.getTextOfLatestToast());

        // mainOption6 wraps the send intent in a system chooser; the real intent is carried in
        // EXTRA_INTENT.
        click(finish.findViewById(R.id.mainOption6));
        Intent chooser = shadowOf(finish).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // the picture written for the share is not one of the user's photos
        RecyclerView grid = tapMode("free_edit_btn").findViewById(R.id.gridGallery);
        // A single grid cell means that only the test photo is listed, not the file that was
        // written for the share.
        assertEquals(1, grid.getAdapter().getItemCount());

        // an app with a single mode shows no start screen below (NewStartActivity sets this then): it is started anew
        Resources.isMultiDerivats = false;
        click(finish.findViewById(R.id.buttonNew));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // With a single mode, New starts NewStartActivity afresh instead of returning to one
        // below.
        Intent start = shadowOf(finish).getNextStartedActivity();
        assertEquals(NewStartActivity.class.getName(), start.getComponent().getClassName());
        // editor here is the one that the done call inside finish(startApp()) stored.
        assertTrue(finish.isFinishing() && editor.isFinishing());
    }

    @Test
    public void withoutTheStoragePermissionTheFinishScreenStaysAndSaveAsksForIt() throws Exception {
        // Built through a controller instead of start, so that it can be paused and resumed by
        // hand; setup runs the activity from create through resume.
        ActivityController<FinishActivity> screen = Robolectric.buildActivity(FinishActivity.class, done(startApp())).setup();
        // The permission is taken away only after the screen is up; the pause and resume that
        // follow make the screen meet the loss as if the user had come back to it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.pause().resume();
        FinishActivity finish = screen.get();
        assertFalse(finish.isFinishing());
        click(finish.findViewById(R.id.mainOption5));
        // Answers, with a denial, the permission request that the save tap raised.
        deny(finish, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.pause().resume();
        assertFalse(finish.isFinishing());
        // After the denial the screen stays open and leaves a dialog showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Samples every fourth pixel in both directions: for a 90x60 bitmap that is 23 x 15 = 345
     * probes, enough for colours that fill whole halves, though a spot of one to three pixels
     * could be missed.
     */
    static boolean contains(Bitmap bitmap, int color) {
        for (int y = 0; y < bitmap.getHeight(); y += 4)
            for (int x = 0; x < bitmap.getWidth(); x += 4)
                if (bitmap.getPixel(x, y) == color)
                    return true;
        return false;
    }
}
