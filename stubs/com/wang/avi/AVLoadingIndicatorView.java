// Small working replacement for the loading indicator of com.wang.avi (not served by any registry):
// a row of three pulsing balls in the indicator colour; only the "BallPulseIndicator" style is drawn.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    /**
     * Ignores the name, unlike the library, which switches to that indicator.
     */
    public void setIndicator(String indicatorName) {
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth() / 6f, getHeight() / 2f);
        long phase = SystemClock.uptimeMillis() / 120;
        for (int i = 0; i < 3; i++) {
            float scale = ((phase + i) % 3 + 1) / 3f;
            canvas.drawCircle(radius * (1 + 2 * i), getHeight() / 2f, radius * scale, paint);
        }
        if (getVisibility() == VISIBLE)
            postInvalidateDelayed(120);
    }
}
