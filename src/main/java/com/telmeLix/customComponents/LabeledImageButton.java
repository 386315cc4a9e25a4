package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button that writes a word over its image: the string named as the drawable resource it was last given
 * (values/labels.xml), if there is one, else its content description. A bitmap shown later keeps that word (the draw
 * colour's swatch is drawn from its icon).
 */
public class LabeledImageButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String label;

    public LabeledImageButton(Context context) {
        this(context, null);
    }

    public LabeledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0); // no button style: it looks as the image view it stands in for
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 sp in pixels through scaledDensity, so the label follows the user's font size
        // setting: at a scaledDensity of 2.0 it is 24 px
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(3);
        if (attrs != null)
            setLabel(attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0));
    }

    /**
     * only resource images relabel the button; a bitmap set later keeps the last word
     */
    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        setLabel(resId);
    }

    private void setLabel(int drawable) {
        // the drawable's entry name looked up as a string; no drawable, or no string of that name,
        // leaves no label
        int word = drawable == 0 ? 0 : getResources().getIdentifier(getResources().getResourceEntryName(drawable),
                "string", getContext().getPackageName());
        label = word == 0 ? null : getResources().getString(word);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String word = label != null ? label : getContentDescription() != null ? getContentDescription().toString() : null;
        if (word == null)
            return;
        // back to 1 first: measureText counts the current scale, so an earlier shrink would
        // compound
        paint.setTextScaleX(1);
        // shrinks, never widens, to fit 2 px inside each side: 120 px of text in a 104 px button
        // gives 100 / 120 ≈ 0.83
        paint.setTextScaleX(Math.min(1, (getWidth() - 4) / paint.measureText(word)));
        // ascent is negative, so this puts the text's middle at half the height
        float x = getWidth() / 2f, y = (getHeight() - paint.ascent() - paint.descent()) / 2;
        // a dark outline under white letters: readable on any shape and background
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        canvas.drawText(word, x, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(word, x, y, paint);
    }
}
