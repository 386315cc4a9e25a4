/*
 * An ArrayAdapter over a FontItem array. Each row previews TelmeLix.CURRENT_TEXT, or "Sample text"
 * when it is empty, in its font, and highlights the row at CURRENT_FONT_POSITION. After those
 * statics change, setTextForAdapter rebinds the rows.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmeLix.R;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/**
 * List of fonts, each row showing the current text in its font; the row's tag is the font's file.
 */
public class FontAdapter extends ArrayAdapter<FontItem> {
    int layout;
    FontItem[] fontItems;

    public FontAdapter(Context context, int layout, FontItem[] fontItems) {
        super(context, layout, fontItems);
        this.layout = layout;
        this.fontItems = fontItems;
    }

    public void setTextForAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, so every property below is set in both states.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.fontTextView);
        FontItem item = fontItems[position];
        boolean selected = position == TelmeLix.CURRENT_FONT_POSITION;
        textView.setText(TelmeLix.CURRENT_TEXT.equals("") ? "Sample text" : TelmeLix.CURRENT_TEXT);
        textView.setTypeface(item.getTypeface());
        // The tag carries the font's file for whoever reads the row's TextView.
        textView.setTag(item.getFile());
        textView.setTextColor(ContextCompat.getColor(getContext(), selected ? R.color.defaultFontColor : R.color.fontSelectionNotSelectedColor));
        // Unselected rows are set back to transparent, so a reused row never keeps an old
        // highlight.
        view.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.fontSelectionSelectedBackgroundColor) : Color.TRANSPARENT);
        return view;
    }
}
