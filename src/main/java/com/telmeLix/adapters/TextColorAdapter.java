/*
 * Shows each CustomGridInfo's color as a ColorDrawable in a cell from AdapterWithNative.cell. A
 * tap sends that colour int to CustomDialogInterface.onTextColorClick, and the boolean it returns
 * is ignored.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.customComponents.CustomGridInfo;

import java.util.ArrayList;

/**
 * Grid of text colours in the text options.
 */
public class TextColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    ArrayList<CustomGridInfo> colors;
    CustomDialogInterface mInterface;

    public TextColorAdapter(Context context, ArrayList<CustomGridInfo> colors, CustomDialogInterface customDialogInterface) {
        mContext = context;
        this.colors = colors;
        mInterface = customDialogInterface;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(AdapterWithNative.cell(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageDrawable(new ColorDrawable(colors.get(position).color));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so a moved item still sends its own colour.
                mInterface.onTextColorClick(colors.get(holder.getAdapterPosition()).color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * This nested interface is separate from DialogAdapter's interface of the same name.
     */
    public interface CustomDialogInterface {
        boolean onTextColorClick(int selectedColor);
    }
}
