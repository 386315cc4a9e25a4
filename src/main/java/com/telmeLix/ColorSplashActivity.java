/*
 * Runs the colour-splash editor. A ColorSplashView is inserted behind workArea and given the first
 * picked photo, decoded at the center container's size and rotated from its EXIF data, and the
 * footer is replaced by four splash tools. Brush and eraser set the view's erase flag, mark the
 * chosen tool and open that tool's dialog; undo goes straight to the view. A filter pick returns
 * in setImageWithFilter and replaces only the view's colour layer. Several base-class hooks lead
 * back to populateSplash, so the splash footer returns after other menus.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.customComponents.ColorSplashView;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class ColorSplashActivity extends EditorActivity {

    // position of the filter on the coloured layer; 38 as WorkAreaView.Img's unfiltered default
    public static int SPLASH_FILTER_POSITION = 38;

    public ColorSplashView splashView;

    @Override
    public void firstInitWindow() {
        SPLASH_FILTER_POSITION = 38;
        splashView = new ColorSplashView(this);
        ViewGroup parent = (ViewGroup) workArea.getParent();
        // Added at workArea's index, so the splash view draws beneath workArea.
        parent.addView(splashView, parent.indexOfChild(workArea),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With no picked paths, the view gets no photo and selectedPath keeps its previous value.
        if (allPath != null && allPath.length > 0) {
            Bitmap photo = ImageHelper.decodeSampledBitmapFromResource(allPath[0],
                    centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
            splashView.setImage(ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], photo));
            TelmeLix.selectedPath = allPath[0];
        }
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
        populateSplash();
    }

    /**
     * fills the footer with the splash tools: brush, eraser, filter, undo
     */
    public void populateSplash() {
        // The main type is set and applied before the options are refilled, so the footer shows
        // the splash entries.
        refreshAlloptions(TelmeLix.SPLASH);
        currentMainType = TelmeLix.SPLASH;
        changeMainType(currentMainType);
        WorkAreaView.DRAW_MODE = false;
        toolMenuLayout.setVisibility(View.VISIBLE);
        toolMenuLayout.setWeightSum(6);
        int[] tags = {TelmeLix.SPLASH_DRAW, TelmeLix.SPLASH_ERASE, TelmeLix.FILTER, TelmeLix.UNDO};
        String[] icons = {"icon_brush", "icon_eraser", "icon_filter", "icon_undo_button"};
        // Options 1 to 4 take the parallel tags and icons arrays in order. That makes option 1 the
        // brush and option 2 the eraser, which markSplashTool relies on.
        for (int i = 0; i < tags.length; i++) {
            ImageView option = getImageViewByNumber(i + 1, false);
            option.setImageResource(getResources().getIdentifier(icons[i], "drawable", getPackageName()));
            option.setTag(tags[i]);
            option.setVisibility(View.VISIBLE);
            option.setOnClickListener(splashToolClickListener);
        }
        markSplashTool();
    }

    private void markSplashTool() {
        // Before splashView exists, the brush counts as the selected tool. A background resource
        // of 0 clears the highlight.
        boolean erase = splashView != null && splashView.erase;
        int selected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
        getImageViewByNumber(1, false).setBackgroundResource(erase ? 0 : selected);
        getImageViewByNumber(2, false).setBackgroundResource(erase ? selected : 0);
    }

    View.OnClickListener splashToolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tag = (Integer) v.getTag();
            currentImage = (ImageView) v;
            if (tag == TelmeLix.SPLASH_DRAW || tag == TelmeLix.SPLASH_ERASE) {
                // erase is set before the dialog opens, so the marker and the dialog both see the
                // chosen mode.
                splashView.erase = tag == TelmeLix.SPLASH_ERASE;
                markSplashTool();
                openDialog(tag, false);
            } else if (tag == TelmeLix.FILTER) {
                openDialog(tag, false);
            } else if (tag == TelmeLix.UNDO) {
                splashView.undo();
            }
        }
    };

    @Override
    public void clickedOnSomethingElse(View view, int tag) {
        if (tag == TelmeLix.SPLASH) {
            populateSplash();
        }
    }

    @Override
    public void solveMissingStickersTextOrPhotos() {
        populateSplash();
    }

    @Override
    public void refreshColorSplashIfExist(View view) {
        if (splashView != null) {
            splashView.invalidate();
        }
    }

    /**
     * the filter goes on the coloured layer only
     */
    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        // Each filter starts again from splashView.photo, not from the current colour layer, so
        // filters replace one another instead of stacking. The chosen position is stored only
        // after the layer is set.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(splashView.photo);
        gpuImage.setFilter(filter);
        splashView.setColourLayer(gpuImage.getBitmapWithFilterApplied());
        SPLASH_FILTER_POSITION = filterPosition;
    }
}
