/*
 * Base adapter for the dialog grids, whose data mixes grid items with NativeAdItem markers.
 * Markers get an empty View of zero height and no binding or click; every other item gets a square
 * cell from cell(), filled by the subclass's bindItem, and a click that calls onItemClick with the
 * position at the moment of the click. bindGridInfo matches thumbnails in bitmapArray to items by
 * counting only the CustomGridInfo entries before the position.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.customComponents.LabeledImageButton;

import java.util.ArrayList;

/**
 * Base of the dialog grids: square cells, and room for native ad items (an ad service: shown as nothing here).
 */
public abstract class AdapterWithNative extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TYPE_ITEM = 0;
    static final int TYPE_NATIVE = 1;
    /**
     * The background colour of a highlighted cell in bindGridInfo.
     */
    static final int SELECTED_COLOR = 0x8833B5E5;

    protected Activity mContext;
    protected ArrayList<Object> data;
    protected NativeAdSettings nativeAdSettings;
    /**
     * Thumbnails in CustomGridInfo order, with ad markers not counted.
     */
    public ArrayList<Bitmap> bitmapArray;
    public int myType;
    public boolean isPalleteSelected;

    public AdapterWithNative(Activity context, ArrayList<Object> data, NativeAdSettings nativeAdSettings) {
        mContext = context;
        this.data = data;
        this.nativeAdSettings = nativeAdSettings;
    }

    public ArrayList<Object> getData() {
        return data;
    }

    public void setData(ArrayList<Object> data) {
        this.data = data;
    }

    public void clear() {
        data.clear();
    }

    public void clearBitmapArray() {
        // Recycled bitmaps can no longer be drawn, so the list is emptied with them.
        if (bitmapArray != null) {
            for (Bitmap bitmap : bitmapArray) {
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            bitmapArray.clear();
        }
    }

    /** a square cell, as wide as one column of the parent's grid; it writes the word of a drawable that has one */
    public static ImageView cell(ViewGroup parent) {
        // The parent must be a RecyclerView with a GridLayoutManager. The cell size is the screen
        // width divided by the columns: 1080 / 4 = 270, with padding 270 / 12 = 22.
        int columns = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        int size = parent.getResources().getDisplayMetrics().widthPixels / columns;
        ImageView view = new LabeledImageButton(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setPadding(size / 12, size / 12, size / 12, size / 12);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) instanceof NativeAdItem ? TYPE_NATIVE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_NATIVE) {
            // Zero height, so an ad slot takes no room in the grid.
            view = new View(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        } else {
            view = cell(parent);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_NATIVE) {
            return;
        }
        bindItem((ImageView) holder.itemView, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it stays right after items move.
                onItemClick(holder.getAdapterPosition());
            }
        });
    }

    protected abstract void bindItem(ImageView view, int position);

    protected abstract void onItemClick(int position);

    /** shows the item's thumbnail, else its drawable, else its colour */
    protected void bindGridInfo(ImageView view, int position, boolean selected) {
        CustomGridInfo info = (CustomGridInfo) data.get(position);
        int index = 0;
        // The thumbnail index counts only grid items: for data [item, ad, item], position 2 gives
        // index 1.
        for (int i = 0; i < position; i++) {
            if (data.get(i) instanceof CustomGridInfo) index++;
        }
        // With no thumbnail list, or a list that is too short, it falls back to the drawable and
        // then to the colour.
        Bitmap thumbnail = bitmapArray != null && index < bitmapArray.size() ? bitmapArray.get(index) : null;
        if (thumbnail != null) {
            view.setImageBitmap(thumbnail);
        } else if (info.resource != 0) {
            view.setImageResource(info.resource);
        } else {
            view.setImageDrawable(new ColorDrawable(info.color));
        }
        view.setBackgroundColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
    }

    public static class NativeAdItem {
    }

    /**
     * Holds the colours and two flags for ad views; the setters only store them.
     */
    public static class NativeAdSettings {
        int bgdColor;
        int titleColor;
        int ctaTextColor;
        int ctaBgdColor;
        int ctaStrokeColor;
        boolean radius;
        boolean stroke;

        public void setBgdColor(int bgdColor) {
            this.bgdColor = bgdColor;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public void setCtaTextColor(int ctaTextColor) {
            this.ctaTextColor = ctaTextColor;
        }

        public void setCtaBgdColor(int ctaBgdColor) {
            this.ctaBgdColor = ctaBgdColor;
        }

        public void setCtaStrokeColor(int ctaStrokeColor) {
            this.ctaStrokeColor = ctaStrokeColor;
        }

        public void setRadius(boolean radius) {
            this.radius = radius;
        }

        public void setStroke(boolean stroke) {
            this.stroke = stroke;
        }
    }
}
