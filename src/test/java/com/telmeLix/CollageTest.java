/*
 * Drives the collage flow from the start screen and checks the editor's drawn output. open()
 * writes a solid red and a solid green photo with different modification times, taps the first
 * layout and picks both photos. It returns the editor whose centerContainer and finishBitmap the
 * tests sample at half height: left cell, middle gap, right cell. One test sets a colour
 * background and then checks the finished picture. The other drags the red photo, filters the
 * touched green cell and sets a pattern background, checking the live container after each step.
 */
package com.telmeLix;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class CollageTest extends AppTest {

    /** Collage from the start screen: the two-cell layout (left | right), a red photo picked first, a green one second. */
    private static CollageEditorActivity open() throws Exception {
        String red = photo("red", 300, 300, Color.RED, Color.RED);
        // The red photo gets the older time and the green the newer one. This gives the two a
        // fixed order in the gallery, which pick(…, 1, 0) relies on to put red first.
        new File(red).setLastModified(1_000_000_000_000L);
        new File(photo("green", 300, 300, Color.GREEN, Color.GREEN)).setLastModified(1_100_000_000_000L);
        ChoseCollageActivity layouts = tapMode("collage_btn");
        tap(layouts.findViewById(R.id.collageGridView), 0);
        return pick(next(layouts), 1, 0);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * only works for items already on screen.
     */
    private static void tap(RecyclerView grid, int position) {
        click(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    /** Format, background, then this category (0 colours, 1 patterns) and its item in the dialog that opens. */
    private static void background(CollageEditorActivity editor, int category, int item) {
        click(editor.getImageViewByTypeInTag(TelmeLix.FORMAT, true));
        click(editor.getImageViewByTypeInTag(TelmeLix.BACKGROUND, false));
        // The category tap opens a further dialog, so the latest dialog is fetched again after it
        // rather than reused.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.recylerV), category);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Focus is given by hand and the looper idled before the item tap, because the grid is
        // filled only once the dialog's window has focus.
        dialog.onWindowFocusChanged(true);
        idle();
        tap(dialog.findViewById(R.id.dialogGridView), item);
    }

    /** Colours at half height: left cell, the gap between the cells, right cell. */
    private static int[] row(Bitmap b) {
        // For a bitmap 320 wide and 200 high, this samples (80, 100), (160, 100) and (240, 100).
        int w = b.getWidth(), y = b.getHeight() / 2;
        return new int[]{b.getPixel(w / 4, y), b.getPixel(w / 2, y), b.getPixel(w * 3 / 4, y)};
    }

    @Test
    public void eachPhotoFillsItsCellAndTheChosenBackgroundColoursTheGaps() throws Exception {
        CollageEditorActivity editor = open();
        // The gap colour is read before any background change, so it can be shown to differ
        // afterwards.
        int before = row(draw(editor.centerContainer))[1];
        background(editor, 0, 2);
        click(editor.findViewById(R.id.buttonFinish));
        next(editor);
        // finishBitmap is a static written by the finish step, so the result is read from it and
        // not from a view.
        int[] done = row(TelmeLix.finishBitmap);
        assertEquals(Color.RED, done[0]);
        assertEquals(Color.GREEN, done[2]);
        assertNotEquals(before, done[1]);
        assertEquals(TelmeLix.CURRENT_BACKGROUND, done[1]);
        // Pixel (2, 2) lies on the outer border, which must carry the same background colour as
        // the gap between the cells.
        assertEquals(done[1], TelmeLix.finishBitmap.getPixel(2, 2));
    }

    @Test
    public void aMovedPhotoStaysInItsCellTheFilterActsOnTheTouchedCellAndAPatternFillsTheGaps() throws Exception {
        CollageEditorActivity editor = open();
        int gap = row(draw(editor.centerContainer))[1];
        click(editor.getImageViewByTypeInTag(TelmeLix.PHOTO, true));
        View cells = editor.currCollage;
        int w = cells.getWidth(), y = cells.getHeight() / 2;
        // The red photo is dragged half the width to the right, yet it stays clipped to its cell.
        // The cell's left eighth now shows the gap colour, 3w/8 is still red, and the gap and
        // green cell are untouched.
        drag(cells, w / 4f, cells.getHeight() / 2f, w * 3 / 4f, cells.getHeight() / 2f);
        Bitmap shown = draw(editor.centerContainer);
        assertEquals(gap, shown.getPixel(w / 8, y));
        assertEquals(Color.RED, shown.getPixel(w * 3 / 8, y));
        assertEquals(gap, row(shown)[1]);
        assertEquals(Color.GREEN, row(shown)[2]);

        // A zero-length drag on the right cell acts as a touch that selects it, so the filter
        // below lands on green and not red.
        drag(cells, w * 3 / 4f, cells.getHeight() / 2f, w * 3 / 4f, cells.getHeight() / 2f);
        click(editor.getImageViewByTypeInTag(TelmeLix.FILTER, false));
        Dialog filters = ShadowDialog.getLatestDialog();
        filters.onWindowFocusChanged(true);
        idle();
        // Filter 3 turns the green cell magenta while the red cell keeps its colour.
        tap(filters.findViewById(R.id.dialogGridView), 3);
        shown = draw(editor.centerContainer);
        assertEquals(Color.RED, shown.getPixel(w * 3 / 8, y));
        assertEquals(Color.MAGENTA, row(shown)[2]);

        background(editor, 1, 0);
        // The first pattern gives the sampled gap pixel this opaque colour.
        assertEquals(0xffc8a03c, row(draw(editor.centerContainer))[1]);
    }
}
