/*
 * Holds only the callback that receives the Uri of a saved picture.
 */
package com.telmeLix.gpuimage;

import android.net.Uri;

public class GPUImageView {

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
