/*
 * Decodes photos from a file path or drawables from resources at a reduced size, and converts dp
 * to pixels. Both decoders read the bounds first, pick a power-of-two sample size with
 * calculateInSampleSize, then decode the pixels once at that size.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * Decoding of photos and drawables at a reduced size, and dp to pixel conversion.
 */
public class ImageHelper {

    /**
     * The first decodeFile call only fills options.outWidth and outHeight without allocating
     * pixels; the second, with inJustDecodeBounds back to false, returns the bitmap at the chosen
     * sample size.
     */
    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The same two passes as the path version, reading the drawable from res.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** the largest power of 2 that keeps both sides at least as large as requested */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // For example, a 4000x3000 source with a request of 1000x700 gives 2 (2000x1500), then 4
        // (1000x750), and stops because 8 would give a 500-pixel width.
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static float convertDpToPixel(float dp, Context context) {
        // DENSITY_DEFAULT is 160 dpi, so 10 dp on a 480 dpi screen gives 30 pixels.
        return dp * context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }
}
