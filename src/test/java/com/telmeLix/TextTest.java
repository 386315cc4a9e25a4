/*
 * Drives the text tool of the free edit editor. Typing into the editor's hidden edit field makes a
 * text image on the work area, and its font, colour and outline options redraw that image's
 * bitmap. The text can then be edited again or deleted, after which Done still works through a
 * touch on the window. keyboard imitates the soft keyboard by padding the content view and moving
 * focus. The text image is found as the last image of the text type, and its options are read from
 * its characteristic.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;

import org.junit.Test;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.GREEN;
import static android.graphics.Color.MAGENTA;
import static android.graphics.Color.RED;
import static android.graphics.Color.WHITE;
import static android.graphics.Color.YELLOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TextTest extends AppTest {

    private EditorActivity editor;

    /**
     * The soft keyboard shows or hides. There is no keyboard here: the content above it shrinks or grows as it
     * would, and the focused view is told to the host, which does not track it.
     */
    private void keyboard(boolean up) {
        // 150 px of bottom padding while the keyboard is up, 0 once it is down.
        editor.findViewById(android.R.id.content).setPadding(0, 0, 0, up ? 150 : 0);
        // hidenEdit has the focus while the keyboard is up, and nothing has it once the keyboard
        // is down.
        shadowOf(editor).setCurrentFocus(up ? editor.hidenEdit : null);
        idle();
    }

    private void type(String text) {
        editor.hidenEdit.setText(text);
        idle();
    }

    private WorkAreaView.Img text(WorkAreaView area) {
        // Null once no text image is left, which the delete check relies on.
        return area.getLastImageByType(WorkAreaView.TYPE_TEXT);
    }

    private static TextOptions options(WorkAreaView.Img text) {
        // The cast relies on a text image's characteristic being its TextOptions.
        return (TextOptions) text.characteristic;
    }

    @Test
    public void typedTextIsDrawnRestyledEditedAndDeleted() throws Exception {
        photo("p", 180, 200, GREEN, YELLOW);
        editor = pick(tapMode("free_edit_btn"), 0);
        WorkAreaView area = editor.findViewById(R.id.workArea);

        // no idling before typing: the blinking cursor re-posts itself until a letter is typed
        editor.getImageViewByTypeInTag(TelmeLix.TEXT, true).performClick();
        type("Hello");
        keyboard(true);
        assertEquals("Hello", options(text(area)).text);
        // Black ink in the normal font, the baseline for the bold check.
        int normalInk = count(text(area).bitmap, BLACK);
        assertTrue(normalInk > 0 && count(draw(area), BLACK) > 0);

        click(editor.findViewById(R.id.textOption2));
        keyboard(false);
        ListView fonts = editor.findViewById(R.id.fontListView);
        // Font row 0, which the next line expects to be bold.
        fonts.performItemClick(fonts.getChildAt(0), 0, 0);
        assertEquals("bold", options(text(area)).font);
        // Thicker strokes give more black pixels than the baseline.
        assertTrue(count(text(area).bitmap, BLACK) > normalInk);

        click(editor.findViewById(R.id.textOption3));
        RecyclerView colors = editor.findViewById(R.id.gridTextColor);
        // The palette index is checked first, so the tap on cell 6 is known to choose red.
        assertEquals(RED, Resources.COLORS[6]);
        click(colors.findViewHolderForAdapterPosition(6).itemView);
        Bitmap image = text(area).bitmap;
        // All the ink turns red; none of the old black is left.
        assertTrue(count(image, RED) > 0 && count(image, BLACK) == 0);
        assertTrue(count(draw(area), RED) > 0);

        click(editor.findViewById(R.id.textOption4));
        // No outline yet, so no white from one.
        assertEquals(0, count(text(area).bitmap, WHITE));
        ((SeekBar) editor.findViewById(R.id.outlineSeekBar)).setProgress(500);
        // Progress 500 gives an outline width of 10, which is 1/50 of the progress.
        assertEquals(10f, options(text(area)).outlineWidth, 0);
        assertTrue(count(text(area).bitmap, WHITE) > 0);
        assertEquals(MAGENTA, Resources.COLORS[9]);
        click(colors.findViewHolderForAdapterPosition(9).itemView);
        image = text(area).bitmap;
        // With the outline option open, the colour tap recolours the outline: magenta replaces
        // white, and the red letters stay.
        assertTrue(count(image, MAGENTA) > 0 && count(image, WHITE) == 0 && count(image, RED) > 0);

        click(editor.findViewById(R.id.textOption6));
        // EDIT reopens the existing text instead of adding a second one, as the count of one
        // shows.
        click(editor.getImageViewByTypeInTag(TelmeLix.EDIT, false));
        keyboard(true);
        type("Bye");
        assertEquals("Bye", options(text(area)).text);
        assertEquals("bold", options(text(area)).font);
        assertEquals(1, area.countImagesByType(WorkAreaView.TYPE_TEXT));
        assertTrue(count(text(area).bitmap, RED) > 0);
        // two lines: the picture fits the longest one, whichever comes first
        type("WWWW\ni");
        int width = text(area).bitmap.getWidth();
        type("i\nWWWW");
        assertEquals(width, text(area).bitmap.getWidth());

        click(editor.findViewById(R.id.textOption6));
        keyboard(false);
        // Trash removes the text image, and the red ink goes with it.
        click(editor.getImageViewByTypeInTag(TelmeLix.TRASH, false));
        assertNull(text(area));
        assertEquals(0, count(draw(area), RED));

        // a finger on Done, through the window: the photo, near the area's shape, now reaches under the top bar
        View done = editor.findViewById(R.id.buttonFinish), window = editor.getWindow().getDecorView();
        int[] at = new int[2];
        // at gets Done's top-left corner in window coordinates; adding half its size aims at its
        // centre.
        done.getLocationInWindow(at);
        float x = at[0] + done.getWidth() / 2f, y = at[1] + done.getHeight() / 2f;
        // Touching the decor view sends the events through the window's whole view tree, not
        // straight to the button.
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        idle();
        assertTrue(next(editor) instanceof FinishActivity);
    }
}
