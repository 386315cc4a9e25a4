/*
 * Shows one ImageView cell per drawable id in resources, using cells from AdapterWithNative.cell.
 * A tap reports the cell's adapter position to ChooseCollageAdapterListener.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Grid of the collage layouts' icons (collages_*).
 */
public class ChoseCollageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    ArrayList<Integer> resources;
    ChooseCollageAdapterListener myListener;

    public ChoseCollageAdapter(Context context, ArrayList<Integer> resources) {
        mContext = context;
        this.resources = resources;
    }

    /**
     * Must be set before any tap, because the click handler calls it without a null check.
     */
    public void setMyListener(ChooseCollageAdapterListener listener) {
        myListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(AdapterWithNative.cell(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(resources.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it stays correct after items move. It is
                // NO_POSITION (-1) while the holder isn't bound.
                myListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return resources.size();
    }

    public interface ChooseCollageAdapterListener {
        void onClick(int position);
    }
}
