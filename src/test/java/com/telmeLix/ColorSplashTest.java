/*
 * Tests colour splash on a photo that is red on its left half and blue on its right. The photo
 * opens greyed, strokes drawn at mid height bring colour back or grey it again, and pixels at a
 * quarter and three quarters of the width are checked. After choose(editor, 1, -1) a stroke
 * restores colour, and after choose(editor, 2, -1) it greys the area again. The second test also
 * checks undo and a filter that tints only the painted part.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;


import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ColorSplashTest extends AppTest {

    /** A photo red on the left, blue on the right, opened in colour splash from the start screen. */
    private static ColorSplashActivity open() throws Exception {
        // With one colour per half, a single sample in each half shows whether that half is in
        // colour or grey.
        photo("splash", 400, 400, Color.RED, Color.BLUE);
        return pick(tapMode("color_splash_btn"), 0);
    }

    /** A finger drawn across the picture at half its height, from x1 to x2 (fractions of its width). */
    private static void stroke(ColorSplashActivity editor, float x1, float x2) {
        View view = editor.splashView;
        drag(view, x1 * view.getWidth(), view.getHeight() / 2f, x2 * view.getWidth(), view.getHeight() / 2f);
    }

    /** The picture's colours at a quarter and three quarters of its width, at half its height. */
    private static int[] middle(Bitmap picture) {
        int y = picture.getHeight() / 2;
        return new int[]{picture.getPixel(picture.getWidth() / 4, y), picture.getPixel(picture.getWidth() * 3 / 4, y)};
    }

    @Test
    public void paintingBringsThePhotosColourBackAndErasingGreysItAgain() throws Exception {
        ColorSplashActivity editor = open();
        int[] shown = middle(draw(editor.centerContainer));
        // Both samples must be grey yet differ, so greying keeps the two halves apart instead of
        // flattening them to one value.
        assertTrue(grey(shown[0]) && grey(shown[1]) && shown[0] != shown[1]);

        choose(editor, 1, -1);
        stroke(editor, 0.1f, 0.9f);
        Bitmap painted = draw(editor.centerContainer);
        assertEquals(Color.RED, middle(painted)[0]);
        assertEquals(Color.BLUE, middle(painted)[1]);
        // Height / 8 lies well above the stroke and stays grey, so painting is limited to the
        // brush path.
        assertTrue(grey(painted.getPixel(painted.getWidth() / 4, painted.getHeight() / 8)));

        choose(editor, 2, -1);
        stroke(editor, 0.6f, 0.9f);
        shown = middle(draw(editor.centerContainer));
        assertEquals(Color.RED, shown[0]);
        assertTrue(grey(shown[1]));

        click(editor.findViewById(R.id.buttonFinish));
        next(editor);
        int[] finished = middle(TelmeLix.finishBitmap);
        assertEquals(Color.RED, finished[0]);
        assertTrue(grey(finished[1]));
    }

    @Test
    public void undoTakesBackTheLastStrokeAndAFilterColoursOnlyThePaintedPart() throws Exception {
        ColorSplashActivity editor = open();
        choose(editor, 1, -1);
        stroke(editor, 0.1f, 0.4f);
        stroke(editor, 0.6f, 0.9f);
        // Button 4 takes back the last stroke (0.6 to 0.9), so the right sample is grey again
        // while the left stays red.
        click(editor.getImageViewByNumber(4, false));
        int[] shown = middle(draw(editor.centerContainer));
        assertEquals(Color.RED, shown[0]);
        assertTrue(grey(shown[1]));

        // Filter 3 turns the painted left part cyan and leaves the unpainted right grey, and the
        // static SPLASH_FILTER_POSITION records the choice.
        choose(editor, 3, 3);
        shown = middle(draw(editor.centerContainer));
        assertEquals(Color.CYAN, shown[0]);
        assertTrue(grey(shown[1]));
        assertEquals(3, ColorSplashActivity.SPLASH_FILTER_POSITION);
    }
}
