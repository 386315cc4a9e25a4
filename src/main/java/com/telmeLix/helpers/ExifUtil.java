/*
 * Returns the bitmap turned upright as the EXIF orientation of the file at path says. A null
 * bitmap gives null; an unreadable file, the normal orientation or an unknown value gives the same
 * bitmap back. Otherwise a new bitmap is built and the passed one is recycled, so the caller must
 * use only the returned bitmap afterwards.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns a photo upright as its EXIF orientation says.
 */
public class ExifUtil {

    public static Bitmap rotateBitmap(Context context, String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        // Each case builds the matrix that undoes the stored orientation; the two mirrored
        // rotations combine a quarter turn with a horizontal flip.
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                // Transpose: a quarter turn clockwise, then a mirror across the vertical axis.
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                // Transverse: a quarter turn counter-clockwise, then a mirror across the vertical
                // axis.
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }
        // createBitmap shifts the turned or flipped content back to the origin, so the result has
        // the right size and no empty area; true asks for smooth filtering.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can hand back the source itself, which must then not be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
