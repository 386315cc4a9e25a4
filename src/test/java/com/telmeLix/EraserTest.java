/*
 * Takes a photo through the background eraser to the finished picture. shapePhoto writes a green
 * picture with a red square into the public pictures folder. The test then strokes the eraser
 * view, undoes the stroke and colour-fills from a corner, checking alpha in the view. Next it
 * picks a colour background through the gallery and a dialog activity, drags the cut-out and
 * checks exact colours in finishBitmap. The dialog activity is built by hand from the gallery's
 * started intent and its result handed back, because Robolectric does not launch started
 * activities by itself.
 */
package com.telmeLix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EraserTest extends AppTest {

    private static final int GREEN = Color.rgb(40, 200, 40), RED = Color.rgb(220, 30, 30);

    /** A red square over the middle 30%..70% of a plain green photo. */
    private static void shapePhoto() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(GREEN);
        Paint paint = new Paint();
        paint.setColor(RED);
        // On a 200-pixel photo, 60 to 140 is the middle 30% to 70% in both directions.
        new Canvas(photo).drawRect(60, 60, 140, 140, paint);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "shape.png"))) {
            // PNG at quality 100 is lossless, which keeps the exact colours that the later
            // equality checks compare.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int alpha(View view, float fx, float fy) {
        Bitmap shown = draw(view);
        // Fractions become pixels by truncation: 0.5 of a 400-wide bitmap reads column 200.
        return Color.alpha(shown.getPixel((int) (fx * shown.getWidth()), (int) (fy * shown.getHeight())));
    }

    @Test
    public void strokeEraseUndoAndColourEraseThenTheShapeEndsOverTheChosenColour() throws Exception {
        shapePhoto();
        EraseBackgroundActivity erasing = pick(tapMode("bgd_eraser_btn"), 0);
        View eraser = erasing.findViewById(R.id.eraserView);
        int w = eraser.getWidth(), h = eraser.getHeight();

        touch(eraser, MotionEvent.ACTION_DOWN, 0.1f * w, 0.1f * h);
        touch(eraser, MotionEvent.ACTION_MOVE, 0.5f * w, 0.1f * h);
        touch(eraser, MotionEvent.ACTION_MOVE, 0.9f * w, 0.1f * h);
        touch(eraser, MotionEvent.ACTION_UP, 0.9f * w, 0.1f * h);
        // The stroke along the top tenth clears those pixels, while the bottom tenth stays opaque.
        assertEquals(0, alpha(eraser, 0.5f, 0.1f));
        assertEquals(255, alpha(eraser, 0.5f, 0.9f));
        click(erasing.findViewById(R.id.undo));
        assertEquals(255, alpha(eraser, 0.5f, 0.1f));

        click(erasing.findViewById(R.id.colorFill));
        // A colour-fill tap on the green corner removes all the green and leaves only the red
        // square.
        touch(eraser, MotionEvent.ACTION_DOWN, 0.05f * w, 0.95f * h);
        touch(eraser, MotionEvent.ACTION_UP, 0.05f * w, 0.95f * h);
        Bitmap shown = draw(eraser);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                float fx = (float) x / w, fy = (float) y / h;
                // The bands from 0.28 to 0.32 and 0.68 to 0.72 are left unchecked, because the
                // square's edges at 0.30 and 0.70 may blend with scaling. On a 400-wide view,
                // columns 112 to 128 are skipped.
                boolean outside = fx < 0.28f || fx > 0.72f || fy < 0.28f || fy > 0.72f;
                boolean inside = fx > 0.32f && fx < 0.68f && fy > 0.32f && fy < 0.68f;
                if (outside)
                    assertEquals(x + "," + y, 0, Color.alpha(shown.getPixel(x, y)));
                if (inside)
                    assertEquals(x + "," + y, RED, shown.getPixel(x, y));
            }

        click(erasing.findViewById(R.id.next));
        NewGalleryEraserActivity background = next(erasing);
        RecyclerView grid = background.findViewById(R.id.gridGallery);
        // Gallery item 1 starts DialogActivity, which is taken from the gallery's next started
        // intent.
        click(grid.findViewHolderForAdapterPosition(1).itemView);
        // the colours are left for a moment, and listed again on coming back
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class,
                shadowOf(background).getNextStartedActivity()).setup().windowFocusChanged(true);
        idle();
        dialog.pause().stop().restart().start().resume().windowFocusChanged(true);
        // The second idle lets the grid be listed again before item 3 is tapped.
        idle();
        DialogActivity colours = dialog.get();
        RecyclerView colourGrid = colours.findViewById(R.id.dialogGridView);
        click(colourGrid.findViewHolderForAdapterPosition(3).itemView);
        assertTrue(colours.isFinishing());
        // The gallery gets the dialog's own starting intent and its result code, and no data
        // intent.
        shadowOf(background).receiveResult(colours.getIntent(), shadowOf(colours).getResultCode(), null);

        EraserEditorActivity editor = next(background);
        // the cut-out dragged a third of the way to the right
        View area = editor.centerContainer;
        // The cut-out moves right by a third of the area's width.
        drag(area, area.getWidth() / 2f, area.getHeight() / 2f, area.getWidth() * 5 / 6f, area.getHeight() / 2f);
        click(editor.findViewById(R.id.buttonFinish));
        next(editor);
        Bitmap result = TelmeLix.finishBitmap;
        int rw = result.getWidth(), rh = result.getHeight();
        assertEquals(Resources.COLORS[3], result.getPixel(rw / 10, rh / 10));
        assertEquals(Resources.COLORS[3], result.getPixel(rw / 2, rh * 9 / 10));
        assertEquals(Resources.COLORS[3], result.getPixel(rw / 2, rh / 2));
        // Shifted by a third, the square that covered 0.3 to 0.7 of the width starts near 0.63.
        // The centre therefore shows the chosen colour, and 4/5 of the width is red.
        assertEquals(RED, result.getPixel(rw * 4 / 5, rh / 2));
    }
}
