/*
 * Holds how a text image of the work area is drawn: its text, font, fill colour and opacity, and
 * outline colour, opacity and width.
 */
package com.telmeLix.helpers.textHelpers;

/**
 * How a text image of the work area was drawn: its text, font, fill and outline.
 */
public class TextOptions {
    public String text;
    public String font;
    public int textColor;
    public int textOpacity;
    public int outlineColor;
    public int outlineOpacity;
    public float outlineWidth;

    public TextOptions(String text, String font, int textColor, int textOpacity, int outlineColor, int outlineOpacity, float outlineWidth) {
        this.text = text;
        this.font = font;
        this.textColor = textColor;
        this.textOpacity = textOpacity;
        this.outlineColor = outlineColor;
        this.outlineOpacity = outlineOpacity;
        this.outlineWidth = outlineWidth;
    }

    /**
     * The new object has its own fields, so changing the copy never changes this one; strings are
     * immutable and may be shared.
     */
    public TextOptions copy() {
        return new TextOptions(text, font, textColor, textOpacity, outlineColor, outlineOpacity, outlineWidth);
    }
}
