package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.telmeLix.EditorActivity;

/**
 * The photo (as background) with movable, scalable oval face markers; a double tap zooms in and out.
 */
public class FaceArea extends WorkAreaView implements DoubleTapRelativeLayout.OnDoubleTapListener {

    public final static int TYPE_FACE = 5;
    private final static float ZOOM = 2;

    public boolean isZoomed = false;
    DoubleTapRelativeLayout container;
    Bitmap photo;

    public FaceArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(DoubleTapRelativeLayout container) {
        this.container = container;
        container.setOnDoubleTapListener(this);
    }

    public void setBitmap(Bitmap bitmap) {
        photo = bitmap;
    }

    public void addImage(Bitmap b, Object characteristic) {
        addImage(b, TYPE_FACE, characteristic);
        selectLastImage();
    }

    /**
     * Img keeps itself inside EditorActivity.centerContainer: here that is the photo's container
     */
    @Override
    public boolean addImage(Bitmap b, int resourceType, Object characteristic) {
        EditorActivity.centerContainer = container;
        return super.addImage(b, resourceType, characteristic);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        EditorActivity.centerContainer = container;
        return super.onTouchEvent(event);
    }

    @Override
    public void doubleTapped() {
        isZoomed = !isZoomed;
        container.setScaleX(isZoomed ? ZOOM : 1);
        container.setScaleY(isZoomed ? ZOOM : 1);
    }

    /**
     * the oval of marker i, opaque, on a transparent bitmap of the photo's shown size
     */
    public Bitmap getBitmapMaskForImg(int i) {
        float ratio = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
        Bitmap mask = Bitmap.createBitmap(Math.round(photo.getWidth() * ratio), Math.round(photo.getHeight() * ratio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        Img img = images.get(i);
        canvas.rotate(img.angle * 180f / (float) Math.PI, (img.minX + img.maxX) / 2, (img.minY + img.maxY) / 2);
        canvas.drawOval(new RectF(img.minX, img.minY, img.maxX, img.maxY), new Paint(Paint.ANTI_ALIAS_FLAG));
        return mask;
    }

    /**
     * cuts the box of marker i out of the bitmap, turned upright; the bitmap is recycled
     */
    public Bitmap cropOnlyFace(Bitmap bitmap, int i) {
        Img img = images.get(i);
        int w = Math.round(img.maxX - img.minX), h = Math.round(img.maxY - img.minY);
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap face = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(face);
        canvas.rotate(-img.angle * 180f / (float) Math.PI, w / 2f, h / 2f);
        canvas.translate(w / 2f - (img.minX + img.maxX) / 2, h / 2f - (img.minY + img.maxY) / 2);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
        bitmap.recycle();
        return face;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Img img : images) {
            img.draw(canvas);
        }
    }

    /**
     * no drawing layer here: WorkAreaView's one belongs to the editor's work area
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }
}
