/*
 * Checks the photo galleries that sit between the start screens and the editors. It covers the
 * order in which picked paths reach the editor and the cap on picks, camera shots, a photo shared
 * in from another app, and how the older start screen maps each mode button to its gallery and
 * editor. photos writes files with spaced timestamps so that the grid order is known. handOn taps
 * grid cells and confirms, then returns the intent the gallery started.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;

import static android.graphics.Color.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {

    /** Photos p0 (oldest) .. p(n-1) (newest): the grid lists them newest first. */
    private static String[] photos(int n) throws Exception {
        String[] paths = new String[n];
        for (int i = 0; i < n; i++)
            new File(paths[i] = photo("p" + i, 16, 16, RED, BLUE)).setLastModified(1_000_000_000_000L + i * 1000L);
        return paths;
    }

    /** Taps grid photos, then OK if the gallery has not gone on by itself; returns what it started. */
    private static Intent handOn(Activity gallery, int... positions) {
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        for (int position : positions) {
            // A cell that is off screen has no view holder yet; scrolling and letting the layout
            // run creates one.
            if (grid.findViewHolderForAdapterPosition(position) == null) {
                grid.scrollToPosition(position);
                idle();
            }
            click(grid.findViewHolderForAdapterPosition(position).itemView);
        }
        if (shadowOf(gallery).peekNextStartedActivity() == null)
            click(gallery.findViewById(R.id.btnGalleryOk));
        // getNextStartedActivity removes the intent from the queue, so a second call would see the
        // next intent or null.
        return shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void freeEditHandsThePhotosOnInTheOrderPickedAndRefusesOneOverTheMaximum() throws Exception {
        String[] p = photos(11);
        // ten picked (newest first), the eleventh refused, the first dropped and picked again
        Intent editor = handOn(tapMode("free_edit_btn"), 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 0);
        // Exactly one toast: only the eleventh tap, position 10 (p0), ran into the limit of ten.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("You cannot select more photos", ShadowToast.getTextOfLatestToast());
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // Position k shows p[10-k]; dropping p10 at position 0 and picking it again moves it to
        // the end, after p9 down to p1.
        assertArrayEquals(new String[]{p[9], p[8], p[7], p[6], p[5], p[4], p[3], p[2], p[1], p[10]},
                editor.getStringArrayExtra("all_path"));
    }

    @Test
    public void theCameraPhotoIsPickedAndACancelledShotLeavesNoFile() throws Exception {
        // A single photo gives a known starting count of one file in the pictures folder.
        File pictures = new File(photos(1)[0]).getParentFile();
        MirrorGallery gallery = tapMode("mirrors_btn");
        ShadowActivity shadow = shadowOf(gallery);
        click(gallery.findViewById(R.id.btnCamera));
        Intent cancelled = shadow.getNextStartedActivityForResult().intent;
        // The gallery creates the camera's output file before the camera starts.
        assertEquals(2, pictures.list().length); // the camera's output file, still empty
        shadow.receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        // A cancelled shot deletes that empty file again.
        assertEquals(1, pictures.list().length);

        click(gallery.findViewById(R.id.btnCamera));
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera: a 30x20 PNG is written to the output URI that the gallery gave it.
        try (OutputStream out = gallery.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries no data; the gallery must go by the file it prepared itself.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
        idle();
        // Mirror mode takes one photo, so the shot goes straight to the mirror editor without OK.
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MirrorEditorActivity.class.getName(), editor.getComponent().getClassName());
        String[] handed = editor.getStringArrayExtra("all_path");
        assertEquals(pictures, new File(handed[0]).getParentFile());
        // A width of 30 shows that the file is the new shot, not the 16x16 test photo.
        assertEquals(30, BitmapFactory.decodeFile(handed[0]).getWidth());
    }

    @Test
    public void aPhotoSharedFromAnotherAppStartsTheAppAndIsPickedWhenTheGalleryOpens() throws Exception {
        String[] p = photos(2);
        // getUriForFile fails unless a provider with this authority is declared for the app.
        Uri shared = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.telmeLix.fileprovider", new File(p[0]));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared);
        // The manifest has to route image sends to the start screen.
        assertEquals(NewStartActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(send, 0).activityInfo.name);
        NewStartActivity start = start(NewStartActivity.class, send);
        click(find(start.findViewById(R.id.optionsGridView), "free_edit_btn"));
        Intent editor = handOn(next(start), 1); // the shared photo comes first in the grid, already picked
        String[] handed = editor.getStringArrayExtra("all_path");
        // Grid position 1 is p1; the shared photo at index 0 is checked by its pixels, since the
        // path handed on may differ from p[0].
        assertEquals(p[1], handed[1]);
        assertTrue(BitmapFactory.decodeFile(p[0]).sameAs(BitmapFactory.decodeFile(handed[0])));
    }

    @Test
    public void theOlderStartScreenOpensTheTappedModesGalleryWhichHandsThePhotosToThatModesEditor() throws Exception {
        String[] p = photos(2);
        // Three parallel arrays: index i pairs a button with its gallery and its editor.
        int[] buttons = {R.id.freeEdit, R.id.blender, R.id.mirror, R.id.pip, R.id.faceSwap, R.id.splash, R.id.backgroundEraser};
        Class<?>[] galleries = {FreeHandGallery.class, BlenderGallery.class, MirrorGallery.class, PipGallery.class,
                FaceSwapGallery.class, ColorSplashGallery.class, BgdEraserGallery.class};
        Class<?>[] editors = {EditorActivity.class, BlenderEditorActivity.class, MirrorEditorActivity.class,
                PipEditorActivity.class, SelectFacesActivity.class, ColorSplashActivity.class, EraseBackgroundActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A new start screen each round, so no intent started in an earlier round gets read.
            OldStartActivity start = start(OldStartActivity.class, new Intent());
            click(start.findViewById(buttons[i]));
            Activity gallery = next(start);
            assertEquals(galleries[i], gallery.getClass());
            // Free edit and blender, the first two, get two photos; the other modes get one.
            Intent editor = handOn(gallery, i < 2 ? new int[]{0, 1} : new int[]{0});
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            // Newest first: position 0 is p1 and position 1 is p0.
            assertArrayEquals(i < 2 ? new String[]{p[1], p[0]} : new String[]{p[1]}, editor.getStringArrayExtra("all_path"));
        }
    }
}
