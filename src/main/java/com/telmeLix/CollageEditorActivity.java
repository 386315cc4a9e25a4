/*
 * Builds a collage editor on top of EditorActivity. A CollageView is given one row of LAYOUTS,
 * picked by TelmeLix.CURRENT_COLLAGE, and placed behind workArea. Each picked path in allPath is
 * then decoded, rotated from its EXIF data, scaled to cover its cell and handed to the view. The
 * photo footer is cut down to filter and the two flips, which all act on the selected cell. A
 * filter pick goes out through openDialog and returns in setImageWithFilter, which rebuilds the
 * cell photo from its nativeBitmap.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telmeLix.customComponents.CollageView;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class CollageEditorActivity extends EditorActivity {

    /*
     * cells of each layout, {left, top, right, bottom} as fractions of the picture;
     * row N-1 belongs to the icon collages_N
     */
    public static final float[][][] LAYOUTS = {
            {{0, 0, .5f, 1}, {.5f, 0, 1, 1}},
            {{0, 0, 1, .5f}, {0, .5f, 1, 1}},
            {{0, 0, .5f, 1}, {.5f, 0, 1, .5f}, {.5f, .5f, 1, 1}},
            {{0, 0, .5f, .5f}, {.5f, 0, 1, .5f}, {0, .5f, .5f, 1}, {.5f, .5f, 1, 1}}
    };

    /**
     * Null until firstInitWindow runs; the tool click listener checks for that before acting.
     */
    public CollageView currCollage;

    @Override
    public void firstInitWindow() {
        // The cells are laid out in these raw layout-param sizes, and every cell bitmap below is
        // sized from them.
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        currCollage = new CollageView(this);
        currCollage.setCells(LAYOUTS[TelmeLix.getInstance().CURRENT_COLLAGE], width, height);
        currCollage.setListener(this);
        currCollage.setEditorActivity(this);
        ViewGroup parent = (ViewGroup) workArea.getParent();
        // Inserted at workArea's own index, so workArea moves up one slot and keeps drawing above
        // the collage.
        parent.addView(currCollage, parent.indexOfChild(workArea),
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Reset before the cell images are added.
        TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        // Stops at the shorter of the picked paths and the layout's cells, so extra photos are
        // dropped and extra cells get no image here.
        for (int i = 0; allPath != null && i < allPath.length && i < currCollage.cells.length; i++) {
            int cellWidth = (int) currCollage.cells[i].width();
            int cellHeight = (int) currCollage.cells[i].height();
            Bitmap b = ImageHelper.decodeSampledBitmapFromResource(allPath[i], cellWidth, cellHeight);
            // Decoding is sampled to the cell size first; the EXIF rotation is applied to that
            // smaller bitmap.
            b = ExifUtil.rotateBitmap(getApplicationContext(), allPath[i], b);
            // scaled to cover the whole cell
            float scale = Math.max(cellWidth / (float) b.getWidth(), cellHeight / (float) b.getHeight());
            // The larger of the two ratios makes the bitmap cover the cell. Example: a 400x300
            // photo in a 200x400 cell gives max(0.5, 1.333) = 1.333, so the bitmap becomes 533x400
            // and overflows the cell's width.
            b = Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * scale), Math.round(b.getHeight() * scale), true);
            currCollage.addCellImage(b, allPath[i], i);
        }
        // Leaves the last photo selected, so the footer tools have a cell to act on.
        currCollage.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
        progressBar.clearAnimation();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * the gaps between the cells in TelmeLix.CURRENT_BACKGROUND
     */
    public void makeFrame() {
        currCollage.setGapPattern(null);
    }

    /**
     * the gaps between the cells filled with the pattern drawable
     */
    public void makeFrame(int resource) {
        currCollage.setGapPattern(BitmapFactory.decodeResource(getResources(), resource));
    }

    /**
     * the photo footer acts on the photo of the selected cell: filter and flips
     */
    @Override
    public boolean populatePhotoFooter() {
        // Runs after the base class has filled options 1 to 6. Of the visible, tagged options,
        // only filter and the two flips stay, rewired to cellToolClickListener; every other one is
        // hidden. Hidden or untagged options are left as they are.
        boolean populated = super.populatePhotoFooter();
        for (int i = 1; i <= 6; i++) {
            ImageView option = getImageViewByNumber(i, false);
            if (option.getVisibility() == View.VISIBLE && option.getTag() != null) {
                int tag = (Integer) option.getTag();
                if (tag == TelmeLix.FILTER || tag == TelmeLix.FLIPX || tag == TelmeLix.FLIPY) {
                    option.setOnClickListener(cellToolClickListener);
                } else {
                    option.setVisibility(View.GONE);
                }
            }
        }
        return populated;
    }

    View.OnClickListener cellToolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // currentImage is set before the null check, so it changes even when no cell is
            // selected.
            int tag = (Integer) v.getTag();
            currentImage = (ImageView) v;
            if (currCollage == null || currCollage.getSelectedImage() == null) {
                return;
            }
            // The filter's choice comes back through setImageWithFilter. flipSelected gets true
            // for FLIPX and false for the remaining tag, FLIPY.
            if (tag == TelmeLix.FILTER) {
                openDialog(tag, false);
            } else {
                currCollage.flipSelected(tag == TelmeLix.FLIPX);
            }
        }
    };

    /**
     * filters the photo of the selected cell, starting from its original
     */
    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        WorkAreaView.Img im = currCollage.getSelectedImage();
        if (im == null) {
            return;
        }
        // Each filter starts from nativeBitmap, mirrored by the cell's current flip flags, rather
        // than from the bitmap on screen. replaceSelected gets those flags and filterPosition back
        // along with the result.
        Matrix matrix = new Matrix();
        matrix.preScale(im.flipX ? -1f : 1f, im.flipY ? -1f : 1f);
        Bitmap source = Bitmap.createBitmap(im.nativeBitmap, 0, 0, im.nativeBitmap.getWidth(), im.nativeBitmap.getHeight(), matrix, true);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        currCollage.replaceSelected(gpuImage.getBitmapWithFilterApplied(), im.flipX, im.flipY, filterPosition);
    }
}
