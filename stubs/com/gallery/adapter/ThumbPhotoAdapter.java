// Small working replacement of the com.gallery photo-picker library (not served by any registry).
package com.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallery.PickConfig;

import java.util.ArrayList;

// the grid's items (custom leading items, then the photos) and the picking rules;
// the item layout holds @android:id/icon (thumbnail) and @android:id/checkbox (selected mark)
public class ThumbPhotoAdapter extends RecyclerView.Adapter<ThumbPhotoAdapter.Holder> {

    public interface IItemsListener {
        void itemSelected(Object item);
        void itemDeselected(Object item);
        void itemClick(Object item);
        void itemSingleClicked(Object item);
        void itemMaxReached(Object item);
        void itemNumOverflow(Object item);
        void dataReady();
        void allSelected();
        void allSelectedFromGallery();
        void allSelectedFromResources();
    }

    public interface ICustomComponentListener {
        void onCustomComponentClicked(int index);
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumb, check;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(android.R.id.icon);
            check = itemView.findViewById(android.R.id.checkbox);
        }
    }

    private final Context context;
    private final int itemLayout, columns, mode, maxSelect, placeholderId, selectedIconId, spacing, quality;
    private final boolean showSelectedIcon;
    private int thumbSize;
    private final ArrayList<String> photos = new ArrayList<>();
    private final ArrayList<Object> customElements = new ArrayList<>();
    private final ArrayList<String> selected = new ArrayList<>();
    private final LruCache<String, Bitmap> thumbs = new LruCache<>(120);
    private final Handler handler = new Handler();

    public ThumbPhotoAdapter(Context context, int itemLayout, int columns, int mode, int maxSelect, boolean showSelectedIcon,
                             int placeholderId, int selectedIconId, int spacing, int quality) {
        this.context = context;
        this.itemLayout = itemLayout;
        this.columns = columns;
        this.mode = mode;
        this.maxSelect = maxSelect;
        this.showSelectedIcon = showSelectedIcon;
        this.placeholderId = placeholderId;
        this.selectedIconId = selectedIconId;
        this.spacing = spacing;
        this.quality = quality;
    }

    public void setPhotos(ArrayList<String> paths) {
        photos.clear();
        photos.addAll(paths);
        notifyDataSetChanged();
    }

    public void insertCustomElements(ArrayList<Object> elements) {
        customElements.addAll(0, elements);
        notifyDataSetChanged();
    }

    public ArrayList<String> getSelectedImages() {
        return new ArrayList<>(selected);
    }

    public void deselectAll() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void select(String path) {
        if (!photos.contains(path)) {
            photos.add(0, path);
            notifyDataSetChanged();
        }
        if (!selected.contains(path))
            pick(path);
    }

    private void pick(String path) {
        IItemsListener listener = (IItemsListener) context;
        listener.itemClick(path);
        if (mode == PickConfig.MODE_SINGLE_PICK) {
            selected.clear();
            selected.add(path);
            notifyDataSetChanged();
            listener.itemSingleClicked(path);
        } else if (selected.remove(path)) {
            notifyDataSetChanged();
            listener.itemDeselected(path);
        } else if (selected.size() >= maxSelect) {
            listener.itemNumOverflow(path);
        } else {
            selected.add(path);
            notifyDataSetChanged();
            listener.itemSelected(path);
            if (selected.size() == maxSelect)
                listener.itemMaxReached(path);
        }
    }

    @Override
    public int getItemCount() {
        return customElements.size() + photos.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        thumbSize = Math.max(1, parent.getWidth() / columns);
        view.getLayoutParams().height = thumbSize;
        view.setPadding(spacing, spacing, spacing, spacing);
        final Holder holder = new Holder(view);
        holder.check.setImageResource(selectedIconId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getLayoutPosition();
                if (position < customElements.size())
                    ((ICustomComponentListener) context).onCustomComponentClicked(position);
                else
                    pick(photos.get(position - customElements.size()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.thumb.setTag(null);
        if (position < customElements.size()) {
            holder.check.setVisibility(View.GONE);
            holder.thumb.setImageResource((Integer) customElements.get(position));
            return;
        }
        String path = photos.get(position - customElements.size());
        holder.check.setVisibility(showSelectedIcon && selected.contains(path) ? View.VISIBLE : View.GONE);
        holder.thumb.setImageResource(placeholderId); // first: no word left from a custom element this cell showed
        Bitmap thumb = thumbs.get(path);
        if (thumb != null) {
            holder.thumb.setImageBitmap(thumb);
        } else {
            loadThumb(holder.thumb, path);
        }
    }

    // decoded on the main thread, one thumbnail per message, so the grid shows before its thumbnails
    private void loadThumb(final ImageView view, final String path) {
        view.setTag(path);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!path.equals(view.getTag()))
                    return;
                int size = Math.max(1, thumbSize * quality / 10);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size)
                    options.inSampleSize *= 2;
                options.inJustDecodeBounds = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                if (bitmap == null)
                    return;
                thumbs.put(path, bitmap);
                view.setImageBitmap(bitmap);
            }
        });
    }
}
