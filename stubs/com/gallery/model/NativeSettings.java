// Small working replacement of the com.gallery photo-picker library (not served by any registry).
package com.gallery.model;

import android.content.Context;

// the look of native ads in the grid: native ads are an ad service and none is shown, so these are not used
public class NativeSettings {

    public NativeSettings(Context context) {
    }

    public void setNativeBgdColor(int color) {
    }

    public void setNativeTitleColor(int color) {
    }

    public void setNativeCtaTextColor(int color) {
    }

    public void setNativeCtaBgdColor(int color) {
    }

    public void setNativeCtaStroke(boolean stroke) {
    }

    public void setNativeCtaStrokeColor(int color) {
    }

    public void setNativeCtaRadius(boolean radius) {
    }
}
