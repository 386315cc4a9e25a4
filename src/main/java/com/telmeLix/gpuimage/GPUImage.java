/*
 * Holds one image and one filter and renders the image through the filter on request.
 * getBitmapWithFilterApplied draws the image into a new ARGB_8888 bitmap of the same size, through
 * a colour filter built from the filter's matrix. The default filter has no matrix, so until
 * setFilter is called the result is a plain copy of the image.
 */
package com.telmeLix.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.telmeLix.helpers.GPUImageGLSurfaceView;

/**
 * Applies a filter to an image. No OpenGL here: the filter's colour matrix is drawn on the CPU.
 */
public class GPUImage {
    private final Context context;
    private GPUImageGLSurfaceView glSurfaceView;
    private Bitmap currentBitmap;
    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setGLSurfaceView(GPUImageGLSurfaceView view) {
        glSurfaceView = view;
    }

    public void setImage(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        // Without an image there is nothing to render, so the caller gets null.
        if (currentBitmap == null) return null;
        Bitmap result = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (filter.colorMatrix != null)
            paint.setColorFilter(new ColorMatrixColorFilter(filter.colorMatrix));
        new Canvas(result).drawBitmap(currentBitmap, 0, 0, paint);
        // Each call returns a new bitmap and leaves the source bitmap unchanged.
        return result;
    }
}
