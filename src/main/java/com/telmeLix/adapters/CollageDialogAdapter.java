/*
 * Grid adapter for background colours and patterns. Each CustomGridInfo cell is drawn by
 * bindGridInfo with no highlight, and a tap passes the item and its position to the
 * CollageDialogInterface given to the constructor.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.widget.ImageView;

import com.telmeLix.customComponents.CustomGridInfo;

import java.util.ArrayList;

/**
 * Grid of background colours and patterns (DialogActivity, CollageBackgroundDialog).
 */
public class CollageDialogAdapter extends AdapterWithNative {
    CollageDialogInterface mInterface;

    public CollageDialogAdapter(Activity context, int type, boolean isPalleteSelected, ArrayList<Object> data,
                                CollageDialogInterface collageDialogInterface, NativeAdSettings nativeAdSettings, boolean isActivity) {
        super(context, data, nativeAdSettings);
        myType = type;
        this.isPalleteSelected = isPalleteSelected;
        mInterface = collageDialogInterface;
    }

    @Override
    protected void bindItem(ImageView view, int position) {
        // false: no cell in this grid is ever highlighted.
        bindGridInfo(view, position, false);
    }

    @Override
    protected void onItemClick(int position) {
        // The cast requires the tapped item to be a CustomGridInfo.
        mInterface.onCollageClick((CustomGridInfo) data.get(position), position);
    }

    public interface CollageDialogInterface {
        boolean onCollageClick(CustomGridInfo customGridInfo, int position);
    }
}
