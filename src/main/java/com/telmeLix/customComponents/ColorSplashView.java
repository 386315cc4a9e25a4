/*
 * Shows a photo in grey and lets the finger paint where its colour shows through. setImage builds
 * a desaturated copy and an empty mask, both the photo's size, so all stroke points are kept in
 * photo pixels. onTouchEvent maps each touch through the inverse of fitMatrix and draws the new
 * segment straight into the mask. onDraw puts the grey photo down, then shows the colour layer
 * only where the mask is opaque. undo rebuilds the mask from the kept strokes. setImage must run
 * first: until then drawing and touches do nothing.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.telmeLix.EditorActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * The photo in grey; the strokes painted by finger form a mask through which the coloured layer shows,
 * erasing strokes clear the mask again.
 */
public class ColorSplashView extends View {

    /**
     * colour starts as the photo itself; grey and mask match the photo's width and height.
     */
    public Bitmap photo, colour, grey, mask;
    /**
     * Read only at ACTION_DOWN, so switching it mid-stroke leaves the current stroke as it began.
     */
    public boolean erase;
    private Canvas maskCanvas;
    /**
     * Strokes in the order drawn, kept so undo can replay them onto a cleared mask.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * SRC_IN keeps the colour layer's pixels only where the layer under it (the mask) already has
     * alpha.
     */
    private final Paint colourPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    static class Stroke {
        Paint paint;
        ArrayList<PointF> points = new ArrayList<>();
    }

    public ColorSplashView(Context context) {
        super(context);
        colourPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public void setImage(Bitmap photo) {
        this.photo = photo;
        colour = photo;
        grey = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        Paint greyPaint = new Paint();
        greyPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(grey).drawBitmap(photo, 0, 0, greyPaint);
        mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(mask);
        // Old strokes hold points of the previous photo and would be replayed by undo, so they are
        // dropped.
        strokes.clear();
        invalidate();
    }

    /**
     * The layer is drawn with the photo's fitMatrix, so it lines up only if it has the photo's
     * size.
     */
    public void setColourLayer(Bitmap colour) {
        this.colour = colour;
        invalidate();
    }

    /**
     * A stroke can't be taken back out of the mask, because erase strokes and overlaps lose what
     * was under them, so the mask is cleared and every remaining stroke is redrawn in order; with
     * no strokes nothing changes.
     */
    public void undo() {
        if (strokes.size() > 0) {
            strokes.remove(strokes.size() - 1);
            mask.eraseColor(Color.TRANSPARENT);
            for (Stroke stroke : strokes) {
                for (int i = 0; i < stroke.points.size(); i++) {
                    drawSegment(stroke, i);
                }
            }
            invalidate();
        }
    }

    /**
     * the photo fitted into the view, centred
     */
    private Matrix fitMatrix() {
        // Example: a 1080x1920 view and a 2000x1000 photo give scale min(0.54, 1.92) = 0.54, a
        // shown size of 1080x540 and a shift of (0, (1920 - 540) / 2 = 690).
        float scale = Math.min(getWidth() / (float) photo.getWidth(), getHeight() / (float) photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - photo.getWidth() * scale) / 2, (getHeight() - photo.getHeight() * scale) / 2);
        return matrix;
    }

    /**
     * The first point of a stroke is a dot, each later one a line from the point before, so undo's
     * replay draws exactly what live touches drew.
     */
    private void drawSegment(Stroke stroke, int i) {
        PointF p = stroke.points.get(i);
        if (i == 0) {
            maskCanvas.drawPoint(p.x, p.y, stroke.paint);
        } else {
            PointF q = stroke.points.get(i - 1);
            maskCanvas.drawLine(q.x, q.y, p.x, p.y, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (photo == null) {
            return;
        }
        Matrix matrix = fitMatrix();
        canvas.drawBitmap(grey, matrix, bitmapPaint);
        // The offscreen layer makes SRC_IN compare against the mask alone; without it the grey
        // photo already on the canvas would count as destination and the colour would cover it
        // everywhere.
        int layer = canvas.saveLayer(null, null);
        canvas.drawBitmap(mask, matrix, bitmapPaint);
        canvas.drawBitmap(colour, matrix, colourPaint);
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false outside splash mode leaves the touches to other views.
        if (photo == null || EditorActivity.currentMainType != TelmeLix.SPLASH) {
            return false;
        }
        Matrix matrix = fitMatrix();
        Matrix inverse = new Matrix();
        // Example with the matrix above: a touch at (540, 960) maps to ((540 - 0) / 0.54, (960 -
        // 690) / 0.54) = (1000, 500) in photo pixels.
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Stroke stroke = new Stroke();
            stroke.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.paint.setColor(Color.BLACK);
            stroke.paint.setStyle(Paint.Style.STROKE);
            stroke.paint.setStrokeCap(Paint.Cap.ROUND);
            stroke.paint.setStrokeJoin(Paint.Join.ROUND);
            // mapRadius(1) is the fit scale, so the width set for the screen becomes photo pixels:
            // at scale 0.5 a 30 wide brush paints 60 photo pixels.
            stroke.paint.setStrokeWidth((erase ? TelmeLix.CURRENT_ERASE_STROKE : TelmeLix.CURRENT_BRUSH_STROKE) / matrix.mapRadius(1));
            if (erase) {
                // CLEAR wipes mask pixels under the stroke, hiding the colour there again.
                stroke.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            strokes.add(stroke);
        } else if (event.getActionMasked() != MotionEvent.ACTION_MOVE || strokes.isEmpty()) {
            return true;
        }
        // ACTION_DOWN falls through to here, so the stroke's first point is drawn at once as a
        // dot.
        Stroke stroke = strokes.get(strokes.size() - 1);
        stroke.points.add(new PointF(point[0], point[1]));
        drawSegment(stroke, stroke.points.size() - 1);
        invalidate();
        return true;
    }
}
