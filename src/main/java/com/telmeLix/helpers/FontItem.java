/*
 * A row of the font list, resolving its typeface once when it is built. The names "bold", "italic"
 * and "normal" give the default family in that style without reading a file. Any other name is
 * loaded from the assets' fonts folder.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.graphics.Typeface;

/**
 * A row of the font list: the font's file (its name for WorkAreaView.makeBitmapByText) and its typeface.
 */
public class FontItem {
    public int id;
    public String name;
    private String file;
    private Typeface typeface;

    public FontItem(int id, String name, String file, Context context) {
        this.id = id;
        this.name = name;
        this.file = file;
        if (file.equals("bold")) {
            typeface = Typeface.create((Typeface) null, Typeface.BOLD);
        } else if (file.equals("italic")) {
            typeface = Typeface.create((Typeface) null, Typeface.ITALIC);
        } else if (file.equals("normal")) {
            typeface = Typeface.create((Typeface) null, Typeface.NORMAL);
        } else {
            try {
                // Example: the file "x.ttf" is read from "fonts/x.ttf" in the assets.
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + file);
            } catch (Exception e) {
                // A file that is missing or can't be read falls back to the default normal
                // typeface, so getTypeface never returns null.
                typeface = Typeface.create((Typeface) null, Typeface.NORMAL);
            }
        }
    }

    public String getFile() {
        return file;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
