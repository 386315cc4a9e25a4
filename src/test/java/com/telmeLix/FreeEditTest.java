/*
 * Exercises the free edit editor with two test photos. The work area shows both photos, a drag
 * moves the top one, the flip tool mirrors it, and Done hands a picture with both photos' colours
 * to the finish screen. Further tests cover the footer's add, duplicate and delete tools, the
 * confirmation on back, and a picked file that does not decode. edit sets the editor and area
 * fields that tool and the assertions rely on, so each test calls it first.
 */
package com.telmeLix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.RED;
import static android.graphics.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FreeEditTest extends AppTest {

    /**
     * Set by edit; tool and the drawing checks read it, so they need edit to have run.
     */
    private EditorActivity editor;
    private WorkAreaView area;

    /** Free edit on the photos at these places of the gallery: a is red|blue, b (the newest) green|yellow. */
    private void edit(int... positions) throws Exception {
        photo("a", 200, 150, RED, BLUE);
        photo("b", 200, 150, GREEN, YELLOW);
        // Positions index the gallery grid, newest first, so 0 is b and 1 is a.
        editor = pick(tapMode("free_edit_btn"), positions);
        area = editor.findViewById(R.id.workArea);
    }

    /**
     * Tools are found by the TelmeLix type kept in their tag, not by view id.
     */
    private ImageView tool(int type) {
        return editor.getImageViewByTypeInTag(type, false);
    }

    @Test
    public void twoPickedPhotosAreShownMovedFlippedAndFinished() throws Exception {
        edit(0, 1);
        Bitmap shown = draw(area);
        // All three colours show: both photos are drawn, and a does not hide b completely.
        assertTrue(count(shown, GREEN) > 0 && count(shown, RED) > 0 && count(shown, BLUE) > 0);

        // photo a lies on top: drag it from just right of its middle 30 px right and 20 px down
        int x = (int) area.getSelectedImage().getCenterX(), y = (int) area.getSelectedImage().getCenterY();
        // The selected photo's centre lies on the join of a's red and blue halves, so 15 px to the
        // right of it is blue.
        assertEquals(BLUE, shown.getPixel(x + 15, y));
        touch(area, MotionEvent.ACTION_DOWN, x + 15, y);
        // Two moves of (+15, +10) add up to (+30, +20), so the grabbed point x+15, y ends at x+45,
        // y+20.
        touch(area, MotionEvent.ACTION_MOVE, x + 30, y + 10);
        touch(area, MotionEvent.ACTION_MOVE, x + 45, y + 20);
        touch(area, MotionEvent.ACTION_UP, x + 45, y + 20);
        shown = draw(area);
        // The centre now sits at (x+30, y+20): 15 px to its left is red and 15 px to its right is
        // blue.
        assertEquals(RED, shown.getPixel(x + 15, y + 20));
        assertEquals(BLUE, shown.getPixel(x + 45, y + 20));

        click(tool(TelmeLix.FLIPX));
        shown = draw(area);
        // Flipping mirrors a about its centre, which swaps the colours at those two points.
        assertEquals(BLUE, shown.getPixel(x + 15, y + 20));
        assertEquals(RED, shown.getPixel(x + 45, y + 20));

        click(editor.findViewById(R.id.buttonFinish));
        Intent finish = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        // finishBitmap is the static picture that the finish screen receives; all three colours
        // must be in it.
        for (int color : new int[]{RED, BLUE, GREEN})
            assertTrue(count(TelmeLix.finishBitmap, color) > 0);
    }

    @Test
    public void photoFooterAddsDuplicatesAndDeletesButKeepsTheLastPhotoAndBackAsksFirst() throws Exception {
        edit(0);
        click(tool(TelmeLix.ADD));
        // The request is kept so that receiveResult below can match the result to it.
        Intent request = shadowOf(editor).peekNextStartedActivityForResult().intent;
        FreeHandGallery more = next(editor);
        // Adding from the editor opens the gallery with a limit of one more photo.
        assertEquals(1, NewMainActivity.CURRENT_MAX_SELECT);
        RecyclerView grid = more.findViewById(R.id.gridGallery);
        // Position 1 is a, the photo not yet in the editor; with a limit of one, the tap alone
        // sets the gallery's result.
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        // The gallery's result is handed to the editor by hand, against the request kept above.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(more).getResultIntent());
        idle();
        assertEquals(2, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        // Only a has red (b is green and yellow), so this count is the baseline for the duplicate
        // check.
        int red = count(draw(area), RED);
        assertTrue(red > 0);

        click(tool(TelmeLix.DUPLICATE));
        // Duplicate copies the selected photo, the newly added a, so the red count rises.
        assertEquals(3, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        assertTrue(count(draw(area), RED) > red);

        // Three photos and three deletes: the first two go through silently, and the third is
        // refused with a toast, which leaves one photo.
        click(tool(TelmeLix.TRASH));
        click(tool(TelmeLix.TRASH));
        assertNull(ShadowToast.getTextOfLatestToast());
        click(tool(TelmeLix.TRASH));
        assertEquals(1, area.countImagesByType(WorkAreaView.TYPE_PHOTO));
        assertEquals(editor.getString(R.string.delete_last_photo), ShadowToast.getTextOfLatestToast());

        // Back only asks: the editor stays open until the positive button, and then returns to the
        // free edit gallery.
        click(editor.findViewById(R.id.buttonBack));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.GoBackFromEditorMessage), shadowOf(ask).getMessage());
        assertFalse(editor.isFinishing());
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(editor.isFinishing());
        assertEquals(FreeHandGallery.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPickedFileThatIsNoPictureLeavesTheOtherPhotoShown() throws Exception {
        // photo returns the written path; the broken file is placed beside it in the same folder.
        File a = new File(photo("a", 200, 150, RED, BLUE)), broken = new File(a.getParent(), "broken.png");
        Files.write(broken.toPath(), "no picture".getBytes());
        // One second newer than a, so the newest-first grid puts it at 0 and a at 1; picking 0 and
        // 1 hands both files on.
        broken.setLastModified(a.lastModified() + 1000);
        editor = pick(tapMode("free_edit_btn"), 0, 1);
        Bitmap shown = draw(editor.findViewById(R.id.workArea));
        // Over 100 pixels of each colour: a still fills its place although the other file did not
        // decode.
        assertTrue(count(shown, RED) > 100 && count(shown, BLUE) > 100);
    }
}
