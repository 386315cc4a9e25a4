/*
 * Tests face swap on a photo that is red on its left half and blue on its right. markFace adds a
 * face marker at the centre of the container and drags it into place. The first test marks both
 * halves, checks that the swap exchanges the marked areas and that the result survives to the
 * finished picture. The second checks the select screen's guards. A double tap zooms in; the first
 * Next only zooms out. With one face left, the next Next shows a toast and starts nothing.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FaceSwapTest extends AppTest {

    private static final int RED = Color.rgb(220, 30, 30), BLUE = Color.rgb(30, 30, 220);

    /** Adds a face marker (it appears in the middle) and drags it to (x, y). */
    private static void markFace(SelectFacesActivity select, float x, float y) {
        click(select.addFace);
        View container = select.findViewById(R.id.container);
        float cx = container.getWidth() / 2f, cy = container.getHeight() / 2f;
        // The drag begins at the centre, where the new marker lies, so these moves carry that
        // marker.
        touch(container, MotionEvent.ACTION_DOWN, cx, cy);
        touch(container, MotionEvent.ACTION_MOVE, (cx + x) / 2, (cy + y) / 2);
        touch(container, MotionEvent.ACTION_MOVE, x, y);
        touch(container, MotionEvent.ACTION_UP, x, y);
        // Idling lets work posted by the touch events run before the next marker or check.
        idle();
    }

    @Test
    public void twoMarkedFacesAreSwappedAndTheSwappedPictureIsEditedToTheFinish() throws Exception {
        photo("faces", 400, 200, RED, BLUE);
        SelectFacesActivity select = pick(tapMode("face_swap_btn"), 0);
        FaceArea faceArea = select.findViewById(R.id.faceArea);
        int w = faceArea.getWidth(), h = faceArea.getHeight();
        markFace(select, w / 4f, h / 2f);
        markFace(select, 3 * w / 4f, h / 2f);
        assertEquals(2, faceArea.getNumOfImages());

        click(select.next);
        SwapFacesActivity swap = next(select);
        View area = swap.findViewById(R.id.swapFaceArea);
        Bitmap swapped = draw(area);
        int sw = swapped.getWidth(), sh = swapped.getHeight();
        // The marked areas swap colours, so the left quarter is blue and the right quarter red.
        // The top corners keep their first colours, showing that only the marked areas moved.
        assertEquals(BLUE, swapped.getPixel(sw / 4, sh / 2));
        assertEquals(RED, swapped.getPixel(3 * sw / 4, sh / 2));
        assertEquals(RED, swapped.getPixel(2, 2));
        assertEquals(BLUE, swapped.getPixel(sw - 3, 2));

        click(swap.findViewById(R.id.next));
        FaceSwapEditorActivity editor = next(swap);
        click(editor.findViewById(R.id.buttonFinish));
        next(editor);
        Bitmap result = TelmeLix.finishBitmap;
        int fw = result.getWidth(), fh = result.getHeight();
        // The editor's finished picture keeps the swap.
        assertEquals(BLUE, result.getPixel(fw / 4, fh / 2));
        assertEquals(RED, result.getPixel(3 * fw / 4, fh / 2));
    }

    @Test
    public void whileZoomedNextZoomsOutAndWithFewerThanTwoFacesItShowsTheMessageAndStays() throws Exception {
        photo("faces", 400, 200, RED, BLUE);
        SelectFacesActivity select = pick(tapMode("face_swap_btn"), 0);
        FaceArea faceArea = select.findViewById(R.id.faceArea);
        View container = select.findViewById(R.id.container);
        markFace(select, 50, 50);
        markFace(select, 150, 50);
        // Deleting one of the two markers leaves one.
        click(select.deleteFace);
        assertEquals(1, faceArea.getNumOfImages());

        // Two down-up pairs at (20, 20) form a double tap, which zooms the container to scale 2.
        for (int tap = 0; tap < 2; tap++) {
            touch(container, MotionEvent.ACTION_DOWN, 20, 20);
            touch(container, MotionEvent.ACTION_UP, 20, 20);
        }
        assertTrue(faceArea.isZoomed);
        assertEquals(2, container.getScaleX(), 0);
        // While zoomed, Next only zooms back to scale 1 and shows no message yet.
        click(select.next);
        assertFalse(faceArea.isZoomed);
        assertEquals(1, container.getScaleX(), 0);
        assertNull(ShadowToast.getTextOfLatestToast());

        // Unzoomed and with one face, Next shows the minimum-faces message and starts no activity.
        click(select.next);
        assertEquals(select.getString(R.string.min2FacesMessage), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
    }
}
