/*
 * Walks the free editor's footer options and their dialogs, checking each result by pixel colour.
 * One test covers aspect, background, stickers, frames and drawing; the other covers pattern and
 * image backgrounds and a textured frame. openEditor stores the editor and its work area in fields
 * that the other instance helpers read, so each test calls it first. Options are found by their
 * view tag, and grid items by matching the adapter's data. Results are sampled from the work
 * area's drawing or from the left edge of the finished bitmap, where the photo's clear half lets
 * the background show.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class EditorDialogsTest extends AppTest {
    static final int BLUE = Color.BLUE, GREEN = Color.GREEN, TEXTURE_2 = Color.rgb(60, 160, 200); // frame_texture_2: a check of this blue and white

    EditorActivity editor;
    WorkAreaView area;

    void openEditor() throws Exception {
        // a photo with a clear left half: however it is laid out, the background shows on the left
        photo("half clear", 60, 60, Color.TRANSPARENT, Color.GRAY);
        editor = pick(tapMode("free_edit_btn"), 0);
        area = editor.findViewById(R.id.workArea);
        // Idles up to 50 rounds while the progress bar is still animating, so loading has settled
        // before the first tap. The cap keeps an animation that never ends from hanging the test.
        for (int i = 0; i < 50 && editor.progressBar.getAnimation() != null; i++)
            idle();
    }

    /** taps the footer option (main or tool) of a type */
    void tap(int type) {
        // The lookup searches the whole decor view, so main options and tool options share it;
        // type must be exactly the view's tag.
        click(editor.getWindow().getDecorView().findViewWithTag(type));
    }

    /** the dialog on top, given the window's focus (its grid loads then) */
    static Dialog shown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onWindowFocusChanged(true);
        idle();
        return dialog;
    }

    /** in the dialog on top, taps the grid item with this value, name, colour, category id, or the item itself */
    static void choose(int gridId, Object key) {
        // Because this calls shown(), it must be used while the wanted dialog is the latest one.
        RecyclerView grid = shown().findViewById(gridId);
        List<Object> items = ((AdapterWithNative) grid.getAdapter()).getData();
        for (int i = 0; i < items.size(); i++) {
            Object item = items.get(i);
            CustomGridInfo info = item instanceof CustomGridInfo ? (CustomGridInfo) item : null;
            // Matching goes by the item itself, then by its value, resource name, colour or
            // redniBroj. The first item matching any of these is tapped, so a key shared by two
            // items picks the earlier one.
            if (key.equals(item) || info != null && (key.equals(info.value) || key.equals(info.resourceName)
                    || key.equals(info.color) || key.equals(info.redniBroj))) {
                // Scrolling and idling first makes the view holder exist; otherwise an item beyond
                // the visible rows would give null.
                grid.scrollToPosition(i);
                idle();
                click(grid.findViewHolderForAdapterPosition(i).itemView);
                return;
            }
        }
        // Reports the key and the item count when nothing matches.
        throw new AssertionError("no item " + key + " among " + items.size());
    }

    /** taps Done; the finished picture's pixel at the middle of its left edge */
    int finishedLeft() {
        click(editor.findViewById(R.id.buttonFinish));
        // x = 1 lies on the left edge, where the clear half of the photo lets the chosen
        // background show in the finished picture.
        return TelmeLix.finishBitmap.getPixel(1, TelmeLix.finishBitmap.getHeight() / 2);
    }

    int areaPixel(int x, int y) {
        return draw(area).getPixel(x, y);
    }

    @Test
    public void aspectBackgroundStickerFrameAndDrawingThroughTheEditorsDialogs() throws Exception {
        openEditor();
        tap(TelmeLix.FORMAT);
        tap(TelmeLix.ASPECT);
        choose(R.id.dialogGridView, "16:9");
        // With 16:9 chosen, the work area measures 320 by 180.
        assertEquals("320x180", area.getWidth() + "x" + area.getHeight());

        tap(TelmeLix.BACKGROUND);
        choose(R.id.recylerV, 0); // colours
        choose(R.id.dialogGridView, BLUE);
        assertEquals(BLUE, finishedLeft());

        tap(TelmeLix.STICKERS);
        choose(R.id.dialogGridView, "sticker_1_1");
        WorkAreaView.Img sticker = area.getLastImageByType(WorkAreaView.TYPE_STICKER);
        // The sticker's centre is read from its Img, so the check holds wherever the sticker was
        // placed.
        assertEquals(Color.rgb(230, 40, 40), areaPixel((int) sticker.getCenterX(), (int) sticker.getCenterY()));

        tap(TelmeLix.FORMAT);
        tap(TelmeLix.FRAME);
        choose(R.id.dialogGridView, "icon_frame_default_1_1");
        // (1, 90) sits on the left border at half the 180-pixel height, where the default frame is
        // drawn.
        assertEquals(Color.rgb(110, 60, 20), areaPixel(1, 90));

        tap(TelmeLix.DRAW);
        tap(TelmeLix.DRAW_COLOR);
        choose(R.id.dialogGridView, GREEN);
        tap(TelmeLix.BRUSH);
        choose(R.id.dialogGridView, "32");
        // The stroke runs from (80, 60) to (160, 60) with brush "32" chosen. A pixel 14 below the
        // line is green and one 20 below is not, which fits a half-width of 16.
        touch(area, MotionEvent.ACTION_DOWN, 80, 60);
        touch(area, MotionEvent.ACTION_MOVE, 160, 60);
        touch(area, MotionEvent.ACTION_UP, 160, 60);
        assertEquals(GREEN, areaPixel(120, 74));
        assertNotEquals(GREEN, areaPixel(120, 80));
        tap(TelmeLix.UNDO);
        assertNotEquals(GREEN, areaPixel(120, 60));
        tap(TelmeLix.REDO);
        assertEquals(GREEN, areaPixel(120, 60));
        tap(TelmeLix.CLEAR);
        // The negative button cancels the clear, so the drawing survives and a new stroke can be
        // added.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));
        drag(area, 80, 130, 160, 130);
        assertEquals(GREEN, areaPixel(120, 130));
        tap(TelmeLix.CLEAR);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertNotEquals(GREEN, areaPixel(120, 130));
        assertNotEquals(GREEN, areaPixel(120, 60));
        // After a confirmed clear, both the drawn and the undone paths are empty, so redo has
        // nothing to bring back.
        assertEquals(0, area.paths.size() + area.undonePaths.size());
    }

    @Test
    public void patternAndImageBackgroundsATexturedFrameFollowsTheAspectAndNoFrameRemovesIt() throws Exception {
        openEditor();
        tap(TelmeLix.FORMAT);
        tap(TelmeLix.BACKGROUND);
        choose(R.id.recylerV, 1); // patterns
        choose(R.id.dialogGridView, "frame_texture_1");
        int left = finishedLeft(); // frame_texture_1 is a check of two browns
        // Either colour of the check may fall on the sampled pixel, so both are accepted.
        assertTrue(left == Color.rgb(200, 160, 60) || left == Color.rgb(120, 80, 20));
        tap(TelmeLix.BACKGROUND);
        choose(R.id.recylerV, 2); // images for 1:1
        // The drawable id matches the item by its value or by the item itself.
        choose(R.id.recylerV, R.drawable.bg_1_1_1);
        left = finishedLeft(); // bg_1_1_1: blue 200, red rising from 0 on the left
        assertTrue(Color.blue(left) == 200 && Color.red(left) < 40);

        tap(TelmeLix.FRAME);
        choose(R.id.dialogGridView, "icon_frame_pattern_1_1");
        // The pattern frame needs its patternLayout tapped, which brings up the grid that holds
        // the textures.
        click(shown().findViewById(R.id.patternLayout));
        choose(R.id.dialogGridView, "frame_texture_2");
        assertEquals(TEXTURE_2, areaPixel(1, 1));

        tap(TelmeLix.ASPECT);
        choose(R.id.dialogGridView, "4:3");
        // Changing the aspect switches the frame to the 4:3 resource of the same pattern frame and
        // keeps the chosen texture.
        assertEquals(R.drawable.frame_pattern_1_4_3_1, ((Frame) area.frame.characteristic).getResource());
        assertEquals(TEXTURE_2, areaPixel(1, 1));

        tap(TelmeLix.FRAME);
        choose(R.id.dialogGridView, "no_frame");
        // no_frame takes the textured frame away, so the corner no longer shows the texture
        // colour.
        assertNotEquals(TEXTURE_2, areaPixel(1, 1));
    }
}
