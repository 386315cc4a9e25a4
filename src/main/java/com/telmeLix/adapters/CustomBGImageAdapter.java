package com.telmeLix.adapters;

import android.app.Activity;
import android.widget.ImageView;

import com.telmeLix.EditorActivity;

import java.util.ArrayList;

/**
 * Grid of background images (drawable ids) for the current aspect; a tap puts the image behind the work area.
 */
public class CustomBGImageAdapter extends AdapterWithNative {

    public CustomBGImageAdapter(Activity context, ArrayList<Object> data, NativeAdSettings nativeAdSettings, boolean isActivity) {
        super(context, data, nativeAdSettings);
    }

    @Override
    protected void bindItem(ImageView view, int position) {
        view.setImageResource((Integer) data.get(position));
    }

    @Override
    protected void onItemClick(int position) {
        ((EditorActivity) mContext).setBgImage((Integer) data.get(position));
    }
}
