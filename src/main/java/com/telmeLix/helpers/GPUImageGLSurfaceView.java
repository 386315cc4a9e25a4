/*
 * A GLSurfaceView subclass that GPUImage accepts; it adds nothing to the base class.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GPUImageGLSurfaceView extends GLSurfaceView {

    public GPUImageGLSurfaceView(Context context) {
        super(context);
    }
}
