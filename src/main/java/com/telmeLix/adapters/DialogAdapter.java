/*
 * Binds the CustomGridInfo items of one dialog type through AdapterWithNative, marking the item
 * that matches the current app state. Taps go to CustomDialogInterface with the item and its
 * position.
 */
package com.telmeLix.adapters;

import android.app.Activity;
import android.widget.ImageView;

import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * Grid of a CustomDialog (aspects, colours, textures, frames, stickers, strokes, filters, mirror/pip/blender choices).
 */
public class DialogAdapter extends AdapterWithNative {
    CustomDialogInterface mInterface;
    /**
     * Read only for FILTER dialogs, as the position to mark; it starts at 0.
     */
    public int filterPosition = 0;

    public DialogAdapter(Activity context, int type, boolean isPalleteSelected, ArrayList<Object> data,
                         CustomDialogInterface customDialogInterface, NativeAdSettings nativeAdSettings, boolean isActivity) {
        super(context, data, nativeAdSettings);
        myType = type;
        this.isPalleteSelected = isPalleteSelected;
        mInterface = customDialogInterface;
    }

    /**
     * Each type compares a different field with its current setting. For example, with
     * MIRROR_CHOSE and CURRENT_MIRROR 3, only the item whose redniBroj is 3 is marked. Types not
     * listed mark nothing.
     */
    boolean isSelected(CustomGridInfo info, int position) {
        if (myType == TelmeLix.FILTER) return position == filterPosition;
        if (myType == TelmeLix.ASPECT) return info.value.equals(TelmeLix.CURRENT_ASPECT);
        if (myType == TelmeLix.MIRROR_CHOSE) return info.redniBroj == TelmeLix.CURRENT_MIRROR;
        if (myType == TelmeLix.PIP_CHOSE) return info.redniBroj == TelmeLix.CURRENT_PIP;
        if (myType == TelmeLix.BLENDER_CHOSE) return info.resourceName.equals(TelmeLix.CURRENT_BLENDER);
        return false;
    }

    @Override
    protected void bindItem(ImageView view, int position) {
        bindGridInfo(view, position, isSelected((CustomGridInfo) data.get(position), position));
    }

    @Override
    protected void onItemClick(int position) {
        // The item is cast, so data must hold only CustomGridInfo.
        mInterface.onDialogClick((CustomGridInfo) data.get(position), position);
    }

    public interface CustomDialogInterface {
        boolean onDialogClick(CustomGridInfo customGridInfo, int currentSelectedPosition);
    }
}
