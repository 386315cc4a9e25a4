/*
 * Tests the free editor's filter dialog on the selected photo. With the photo option tapped, the
 * dialog grid holds five bitmap thumbnails, and thumbnail 1 is grey. Tapping filter 1 greys the
 * selected image and records position 1. After a cancel and reopen, the adapter still marks filter
 * 1, and filter 0 brings back the original pixels exactly.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FilterTest extends AppTest {

    @Test
    public void filterDialogShowsAThumbnailPerFilterAndATapFiltersTheSelectedPhoto() throws Exception {
        photo("filter", 120, 80, Color.rgb(200, 40, 40), Color.rgb(30, 60, 220));
        EditorActivity editor = pick(tapMode("free_edit_btn"), 0);
        click(editor.getWindow().getDecorView().findViewWithTag(TelmeLix.PHOTO));
        // A copy holds the pixels from before any filter for the final comparison.
        Bitmap before = EditorActivity.workArea.getSelectedImage().bitmap.copy(Bitmap.Config.ARGB_8888, false);
        // The photo starts out coloured, so the later grey checks show a real change.
        assertFalse(grey(before.getPixel(10, 10)));

        RecyclerView grid = openFilters(editor);
        assertEquals(5, grid.getAdapter().getItemCount());
        for (int i = 0; i < 5; i++) {
            ImageView cell = (ImageView) grid.findViewHolderForAdapterPosition(i).itemView;
            assertTrue("thumbnail " + i, cell.getDrawable() instanceof BitmapDrawable);
        }
        Bitmap greyThumb = ((BitmapDrawable) ((ImageView) grid.findViewHolderForAdapterPosition(1).itemView).getDrawable()).getBitmap();
        // A quarter of the thumbnail's width falls in the photo's red half, which must read grey.
        assertTrue(grey(greyThumb.getPixel(greyThumb.getWidth() / 4, greyThumb.getHeight() / 2)));

        click(grid.findViewHolderForAdapterPosition(1).itemView);
        WorkAreaView.Img filtered = EditorActivity.workArea.getSelectedImage();
        assertEquals(1, filtered.filterPosition);
        // x = 10 and width - 10 sample the red and blue halves, and both must turn grey.
        for (int x : new int[]{10, filtered.bitmap.getWidth() - 10}) {
            int c = filtered.bitmap.getPixel(x, 10);
            assertTrue(Integer.toHexString(c), grey(c));
        }

        click(editor.dialog.findViewById(R.id.cancelButton));
        grid = openFilters(editor);
        // The reopened adapter still marks filter 1, so the choice outlives the cancelled dialog.
        assertEquals(1, ((com.telmeLix.adapters.DialogAdapter) grid.getAdapter()).filterPosition);
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        // sameAs compares pixels, so filter 0 must restore the exact original.
        assertTrue(before.sameAs(EditorActivity.workArea.getSelectedImage().bitmap));
    }

    private static RecyclerView openFilters(EditorActivity editor) {
        click(editor.getWindow().getDecorView().findViewWithTag(TelmeLix.FILTER));
        // Focus and an idle are needed before reading the grid, since it loads once the dialog
        // window has focus.
        editor.dialog.onWindowFocusChanged(true);
        idle();
        return editor.dialog.findViewById(R.id.dialogGridView);
    }
}
