package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * Work area of the collage: every photo lies in one cell (its characteristic is the cell index),
 * is drawn clipped to that cell, and is moved and scaled inside it; the gaps between the cells
 * are filled with the background colour or pattern.
 */
public class CollageView extends WorkAreaView {

    public RectF[] cells = new RectF[0];
    private final Paint gapPaint = new Paint();
    private final MultiTouchController<Img> cellController = new MultiTouchController<Img>(this);

    public CollageView(Context context) {
        super(context);
    }

    /**
     * layout: one {left, top, right, bottom} row per cell, as fractions of the picture
     */
    public void setCells(float[][] layout, int width, int height) {
        // Example: 1000x800 gives gap 24 and w, h = 976, 776. {0, 0, 0.5, 1} becomes (24, 24, 488,
        // 776) and {0.5, 0, 1, 1} becomes (512, 24, 976, 776), which leaves 24 px at the edges and
        // between cells.
        float gap = Math.min(width, height) * 0.03f;
        float w = width - gap;
        float h = height - gap;
        cells = new RectF[layout.length];
        for (int i = 0; i < layout.length; i++) {
            cells[i] = new RectF(gap + layout[i][0] * w, gap + layout[i][1] * h, layout[i][2] * w, layout[i][3] * h);
        }
    }

    /**
     * puts the photo into the cell; the bitmap already covers the cell at scale 1
     */
    public void addCellImage(Bitmap b, String path, int cell) {
        // Set to the display density, as replaceSelected does, so every photo is drawn at the same
        // density.
        b.setDensity(getResources().getDisplayMetrics().densityDpi);
        addImage(b, TYPE_PHOTO, cell);
        Img img = getLastImage();
        img.setPos(cells[cell].centerX(), cells[cell].centerY(), 1, 1, 0);
        img.path = path;
        // An unchanged copy kept as the photo's base.
        img.nativeBitmap = b.copy(b.getConfig(), true);
    }

    /**
     * replaces the selected photo by b (flipped or filtered copy), keeping its cell and place
     */
    public void replaceSelected(Bitmap b, boolean flipX, boolean flipY, int filterPosition) {
        Img old = getSelectedImage();
        b.setDensity(getResources().getDisplayMetrics().densityDpi);
        // One image goes out for the one added next.
        TelmeLix.NUM_OF_SELECTED_IMAGES--;
        addImage(b, TYPE_PHOTO, old.characteristic);
        Img img = getLastImage();
        img.setPos(old.centerX, old.centerY, old.scaleX, old.scaleY, old.angle);
        img.path = old.path;
        // The base moves to the new image, and the old one no longer holds it.
        img.nativeBitmap = old.nativeBitmap;
        old.nativeBitmap = null;
        img.flipX = flipX;
        img.flipY = flipY;
        img.filterPosition = filterPosition;
        removeImage(old);
        selectLastImageByType(TYPE_PHOTO);
    }

    public void flipSelected(boolean horizontal) {
        Img im = getSelectedImage();
        Matrix matrix = new Matrix();
        // Horizontal mirrors x only and vertical mirrors y only.
        matrix.preScale(horizontal ? -1f : 1f, horizontal ? 1f : -1f);
        Bitmap flipped = Bitmap.createBitmap(im.bitmap, 0, 0, im.bitmap.getWidth(), im.bitmap.getHeight(), matrix, true);
        // Only the flag of the flipped axis toggles, and the filter position is carried over.
        boolean flipX = horizontal ? !im.flipX : im.flipX;
        boolean flipY = horizontal ? im.flipY : !im.flipY;
        replaceSelected(flipped, flipX, flipY, im.filterPosition);
    }

    /**
     * pattern null: the gaps take TelmeLix.CURRENT_BACKGROUND
     */
    public void setGapPattern(Bitmap pattern) {
        // REPEAT tiles the pattern across all the gaps.
        gapPaint.setShader(pattern == null ? null : new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // no drawing layer here: drawing happens on the editor's work area above
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The colour is read on every draw, so a new TelmeLix.CURRENT_BACKGROUND shows on the next
        // invalidate.
        if (gapPaint.getShader() == null) {
            gapPaint.setColor(TelmeLix.CURRENT_BACKGROUND);
        }
        canvas.drawPaint(gapPaint);
        for (Img img : images) {
            if (img.resourceType == TYPE_PHOTO) {
                // save and restore keep each cell's clip from reaching the next photo; images that
                // are not photos are not drawn here.
                canvas.save();
                canvas.clipRect(cells[(Integer) img.characteristic]);
                img.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch pass on outside the photo main type.
        if (EditorActivity.currentMainType != TelmeLix.PHOTO) {
            return false;
        }
        return cellController.onTouchEvent(event);
    }

    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        for (Img img : images) {
            // The point is tested against the cell, not the photo, so a drag anywhere in a cell
            // takes its first photo; a touch in a gap takes none.
            if (img.resourceType == TYPE_PHOTO && cells[(Integer) img.characteristic].contains(touchPoint.getX(), touchPoint.getY())) {
                return img;
            }
        }
        return null;
    }
}
