/*
 * A filter is only an optional colour matrix; without one GPUImage copies the image unchanged.
 */
package com.telmeLix.gpuimage;

import android.graphics.ColorMatrix;

public class GPUImageFilter {
    final ColorMatrix colorMatrix;

    public GPUImageFilter() {
        this(null);
    }

    public GPUImageFilter(ColorMatrix colorMatrix) {
        this.colorMatrix = colorMatrix;
    }
}
