/*
 * Fills square grid cells from the first numberOfEnabled pairs, each holding a drawable name and a
 * mode index. Each cell shows the drawable with that name, and a tap passes the mode to the
 * listener set with setMyListener.
 */
package com.telmeLix.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The start screen's mode buttons: each element is the icon's drawable name and the mode's index.
 */
public class NewStartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context mContext;
    int numberOfEnabled;
    ArrayList<Pair<String, Integer>> elementsInfo;
    NewStartAdapterListener myListener;

    public NewStartAdapter(Context context, int numberOfEnabled, ArrayList<Pair<String, Integer>> elementsInfo) {
        mContext = context;
        this.numberOfEnabled = numberOfEnabled;
        this.elementsInfo = elementsInfo;
    }

    /**
     * Must be set before the first tap, since onClick calls the listener with no null check.
     */
    public void setMyListener(NewStartAdapterListener listener) {
        myListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(AdapterWithNative.cell(parent)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        String icon = elementsInfo.get(position).first;
        ImageView view = (ImageView) holder.itemView;
        // getIdentifier returns 0 for an unknown name, which leaves the cell without an image.
        view.setImageResource(mContext.getResources().getIdentifier(icon, "drawable", mContext.getPackageName()));
        // The drawable name is also the cell's content description.
        view.setContentDescription(icon);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, and the click passes the mode index stored
                // with it.
                myListener.onNewStartAdapterClick(elementsInfo.get(holder.getAdapterPosition()).second);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Shows only the first numberOfEnabled elements, so that count must not exceed the list's
        // size.
        return numberOfEnabled;
    }

    public interface NewStartAdapterListener {
        void onNewStartAdapterClick(int mode);
    }
}
