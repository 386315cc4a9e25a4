package com.telmeLix;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.MirrorGallery;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void startScreenListsTheEightModesAndOpensTheTappedModesGallery() throws Exception {
        MirrorGallery gallery = tapMode("mirrors_btn");
        assertEquals(1, com.telmeLix.galleries.NewMainActivity.CURRENT_MAX_SELECT);
        assertTrue(gallery.findViewById(R.id.gridGallery).isShown());
        RecyclerView grid = startApp().findViewById(R.id.optionsGridView);
        assertEquals(8, grid.getAdapter().getItemCount());
    }

    @Test
    public void withoutTheStoragePermissionATapAsksForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        NewStartActivity start = startApp();
        click(find(start.findViewById(R.id.optionsGridView), "free_edit_btn"));
        Intent request = shadowOf(start).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
    }
}
