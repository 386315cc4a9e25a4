/*
 * Each test writes photos with known solid halves, walks from the start screen to a mode's editor,
 * and reads pixels back from the editor's drawing to check the effect. finish then compares the
 * editor's picture with what the finish screen got. red and blue accept near-pure colours,
 * allowing a few levels of drift from scaling or blending. frame reads its sample from the
 * pip_frame drawables themselves, so the expected border colour always comes from the resources.
 */
package com.telmeLix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Mirror, picture in picture and blender, each from the start screen to the finish screen. */
public class ModesTest extends AppTest {

    /** What the finish screen got is the picture the editor showed. */
    private static void finish(EditorActivity editor, Bitmap shown) throws Exception {
        // The finish screen is brought up before the comparison; sameAs needs equal size, config
        // and pixels.
        click(editor.findViewById(R.id.buttonFinish));
        next(editor);
        assertTrue(shown.sameAs(TelmeLix.finishBitmap));
    }

    private static boolean red(int color) {
        // Red over 0xF0 and blue under 0x10: a small drift passes, but a mix with the other colour
        // does not.
        return Color.red(color) > 0xF0 && Color.blue(color) < 0x10;
    }

    private static boolean blue(int color) {
        return Color.blue(color) > 0xF0 && Color.red(color) < 0x10;
    }

    @Test
    public void mirrorReflectsTheChosenHalfOntoTheOther() throws Exception {
        // 200x100, with a red left half and a blue right half.
        photo("halves", 200, 100, Color.RED, Color.BLUE);
        MirrorEditorActivity editor = pick(tapMode("mirrors_btn"), 0);
        Bitmap shown = draw(editor.centerContainer);
        int w = shown.getWidth(), h = shown.getHeight();
        // Every row must read the same from both ends: the editor copies one half onto the other.
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w / 2; x++)
                assertEquals(shown.getPixel(x, y), shown.getPixel(w - 1 - x, y));
        // By default the red half is reflected, so the right edge is red as well.
        assertEquals(Color.RED, shown.getPixel(w - 5, h / 2));

        choose(editor, 1, 1);
        shown = draw(editor.centerContainer);
        // With the other choice the blue half is reflected, so both edges are blue.
        assertEquals(Color.BLUE, shown.getPixel(4, h / 2));
        assertEquals(Color.BLUE, shown.getPixel(w - 5, h / 2));
        finish(editor, shown);
    }

    @Test
    public void pictureInPictureFramesThePhotoAndFiltersOnlyTheChosenBackground() throws Exception {
        photo("halves", 200, 100, Color.RED, Color.BLUE);
        PipEditorActivity editor = pick(tapMode("picture_in_picture_btn"), 0);
        View pip = editor.pip;
        // Sample points come from the pip view's bounds: 3 px inside its left edge lies on the
        // frame, and a quarter in from each side lies on the photo's two halves.
        int border = pip.getLeft() + 3, middle = pip.getTop() + pip.getHeight() / 2;
        int left = pip.getLeft() + pip.getWidth() / 4, right = pip.getRight() - pip.getWidth() / 4;
        Bitmap shown = draw(editor.centerContainer);
        assertEquals(frame(editor, 1), shown.getPixel(border, middle));
        assertEquals(Color.RED, shown.getPixel(left, middle));
        assertEquals(Color.BLUE, shown.getPixel(right, middle));
        // The container's corners show the background, which is the same photo, red on the left
        // and blue on the right.
        assertEquals(Color.RED, shown.getPixel(4, 4));
        assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 5, 4));

        choose(editor, 1, 1);
        // Choosing another frame changes the border pixel to the colour of frame 2.
        assertEquals(frame(editor, 2), draw(editor.centerContainer).getPixel(border, middle));
        // the framed photo dragged an eighth of the frame to the right: its red half now reaches past the middle
        int eighth = pip.getWidth() / 8;
        drag(editor.centerContainer, pip.getLeft() + 4 * eighth, middle, pip.getLeft() + 5 * eighth, middle);

        // A tap in the corner selects the background, so the filter chosen next goes to it and not
        // to the framed photo.
        touch(editor.centerContainer, MotionEvent.ACTION_DOWN, 4, 4);
        touch(editor.centerContainer, MotionEvent.ACTION_UP, 4, 4);
        choose(editor, 2, 1);
        shown = draw(editor.centerContainer);
        finish(editor, shown);
        // Both top corners are grey: the background took the filter.
        assertTrue(grey(shown.getPixel(4, 4)) && grey(shown.getPixel(shown.getWidth() - 5, 4)));
        // 4.5 eighths in from the left, past the frame's middle, is red only because of the drag.
        assertEquals(Color.RED, shown.getPixel(pip.getLeft() + 9 * eighth / 2, middle));
        assertEquals(Color.BLUE, shown.getPixel(right, middle));
        // the editor's own area has no selected image: the stickers' EDIT finds none and does nothing
        click(editor.getImageViewByTypeInTag(TelmeLix.STICKERS, true));
        click(editor.getImageViewByNumber(2, false));
        assertEquals(TelmeLix.EDIT, editor.getImageViewByNumber(2, false).getTag());
        // no idling: the text option's blinking cursor re-posts itself until a letter is typed
        for (int i = 0; i <= 6; i++) {
            View option = editor.getImageViewByNumber(i, true);
            if (option.getVisibility() == View.VISIBLE) {
                assertTrue(option.getWidth() > 0);
                option.performClick();
            }
        }
    }

    /**
     * Looks up pip_frame_<number> by name; pixel (1, 32) gives the border colour the screen must
     * show.
     */
    private static int frame(Activity editor, int number) {
        return BitmapFactory.decodeResource(editor.getResources(), editor.getResources()
                .getIdentifier("pip_frame_" + number, "drawable", editor.getPackageName())).getPixel(1, 32);
    }

    @Test
    public void blenderMixesTheTwoPhotosAsTheMaskSays() throws Exception {
        BlenderEditorActivity editor = blender();
        Bitmap shown = draw(editor.centerContainer);
        int w = shown.getWidth(), h = shown.getHeight();
        // Left edge pure red, right edge pure blue, and a middle with over 60 of each: the default
        // mask fades from the first photo to the second.
        assertTrue(red(shown.getPixel(0, h / 2)));
        int middle = shown.getPixel(w / 2, h / 2);
        assertTrue(Color.red(middle) > 60 && Color.blue(middle) > 60);
        assertTrue(blue(shown.getPixel(w - 1, h / 2)));

        choose(editor, 1, 1);
        shown = draw(editor.centerContainer);
        // With the second mask, both edges are red and the centre is blue.
        assertTrue(red(shown.getPixel(0, h / 2)) && red(shown.getPixel(w - 1, h / 2)));
        assertTrue(blue(shown.getPixel(w / 2, w / 2)));
        // the mask dragged a quarter to the right stays there when the first photo gets a filter
        drag(editor.centerContainer, w / 2f, h / 2f, w * 3 / 4f, h / 2f);
        click(editor.getImageViewByNumber(2, false));
        choose(editor, 4, 1);
        shown = draw(editor.centerContainer);
        // Blue is at three quarters but not at the middle: the mask moved, and the filter on the
        // first photo did not put it back.
        assertTrue(blue(shown.getPixel(w * 3 / 4, h / 2)) && !blue(shown.getPixel(w / 2, h / 2)));
        finish(editor, shown);
    }

    /**
     * red gets an early timestamp so that blue is newest at grid position 0; tapping 1 and then 0
     * picks red first and blue second, and the second pick carries the gallery on to the editor
     * without OK.
     */
    private static BlenderEditorActivity blender() throws Exception {
        new File(photo("red", 100, 100, Color.RED, Color.RED)).setLastModified(1000000000L);
        photo("blue", 100, 100, Color.BLUE, Color.BLUE);
        Activity gallery = tapMode("blenders_btn");
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        click(grid.findViewHolderForAdapterPosition(0).itemView);
        return next(gallery);
    }
}
