/*
 * Builds the mirror editor. The first picked photo is loaded, center-cropped to the center
 * container, optionally filtered and mirrored into an ImageView placed below workArea.
 * changeMirror redoes that whole chain from the unmirrored image, both after a filter pick and on
 * an aspect change; TelmeLix.CURRENT_MIRROR chooses the variant. The footer holds two options,
 * mirror choice and filter, and both open through openDialog. PipEditorActivity also calls the
 * static helpers for loading, cropping, filtering and inserting views.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/*
    jedna polovina slike se preslikava na drugu (varijanta TelmeLix.CURRENT_MIRROR)
 */
public class MirrorEditorActivity extends EditorActivity {
    /**
     * Static, so firstInitWindow resets it to 38 for each new editor; setImageWithFilter stores
     * the chosen position.
     */
    public static int MIRROR_FILTER_POSITION = 38;

    ImageView mirrorView;
    GPUImageFilter filter;

    @Override
    public void firstInitWindow() {
        MIRROR_FILTER_POSITION = 38;
        filter = null;
        // allPath[0] is read without a check, so at least one path must have been picked.
        TelmeLix.selectedPath = allPath[0];
        image = loadPhoto(this, allPath[0], centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
        mirrorView = new ImageView(this);
        mirrorView.setScaleType(ImageView.ScaleType.FIT_XY);
        addBelowWorkArea(mirrorView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Must run after mirrorView exists, because changeMirror sets its bitmap.
        changeMirror();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        populateMirror();
    }

    public void changeMirror() {
        // Rebuilt from image at the container's current size on every call, so a new filter or
        // aspect never works on an already mirrored bitmap.
        Bitmap b = fillBitmap(image, centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height);
        if (filter != null) {
            b = applyFilter(this, b, filter);
        }
        mirrorView.setImageBitmap(mirrorBitmap(b, TelmeLix.CURRENT_MIRROR));
    }

    @Override
    public void changesInAspectRatio() {
        // Skips the redraw until firstInitWindow has created mirrorView.
        if (mirrorView != null) {
            changeMirror();
        }
    }

    public void populateMirror() {
        previousMainType = currentMainType;
        closeEditText();
        refreshAlloptions(TelmeLix.MIRROR);
        selectMainOptionByType(TelmeLix.MIRROR);
        currentMainType = TelmeLix.MIRROR;
        changeMainType(currentMainType);
        WorkAreaView.DRAW_MODE = false;
        toolMenuLayout.setVisibility(View.VISIBLE);
        setToolOption(this, 1, "icon_mirror", TelmeLix.MIRROR_CHOSE);
        setToolOption(this, 2, "icon_filter", TelmeLix.FILTER);
    }

    @Override
    public boolean populatePhotoFooter() {
        // Replaces the base photo footer entirely and always reports it as filled.
        populateMirror();
        return true;
    }

    @Override
    public void clickedOnSomethingElse(View view, int tag) {
        if (tag == TelmeLix.MIRROR) {
            populateMirror();
        } else if (tag == TelmeLix.MIRROR_CHOSE || tag == TelmeLix.FILTER) {
            openDialog(tag, false);
        }
    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        // The filter is kept so later aspect changes reapply it.
        this.filter = filter;
        MIRROR_FILTER_POSITION = filterPosition;
        changeMirror();
    }

    /*
        1 leva polovina na desnu, 2 desna na levu, 3 gornja na donju, 4 donja na gornju
     */
    public static Bitmap mirrorBitmap(Bitmap source, int variant) {
        int w = source.getWidth();
        int h = source.getHeight();
        // The copy keeps the original half. The clip then limits the mirrored drawing to the other
        // half.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Matrix matrix = new Matrix();
        if (variant <= 2) {
            // Mirrors about the vertical centre line, so column x lands at w - x. With w = 5,
            // variant 1 clips to x 3..5 and any other variant up to 2 clips to 0..2, so the odd
            // middle column always stays from the copy.
            matrix.setScale(-1, 1, w / 2f, 0);
            canvas.clipRect(variant == 1 ? (w + 1) / 2 : 0, 0, variant == 1 ? w : w / 2, h);
        } else {
            matrix.setScale(1, -1, 0, h / 2f);
            // Variants above 2 mirror about the horizontal centre line. Variant 3 redraws the
            // lower half; any other variant redraws the upper half.
            canvas.clipRect(0, variant == 3 ? (h + 1) / 2 : 0, w, variant == 3 ? h : h / 2);
        }
        canvas.drawBitmap(source, matrix, null);
        return result;
    }

    static void addBelowWorkArea(View view, RelativeLayout.LayoutParams params) {
        // Inserting at workArea's index pushes workArea up one slot. Each later call therefore
        // lands above the earlier ones but still beneath workArea.
        centerContainer.addView(view, centerContainer.indexOfChild(workArea), params);
    }

    static void setToolOption(EditorActivity editor, int number, String icon, int tag) {
        ImageView option = editor.getImageViewByNumber(number, false);
        // getIdentifier returns 0 for a name with no matching drawable.
        option.setImageResource(editor.getResources().getIdentifier(icon, "drawable", editor.getPackageName()));
        option.setTag(tag);
        option.setVisibility(View.VISIBLE);
    }

    static Bitmap loadPhoto(Context context, String path, int width, int height) {
        Bitmap b = ImageHelper.decodeSampledBitmapFromResource(path, width, height);
        return ExifUtil.rotateBitmap(context, path, b);
    }

    /*
        skalira i centrira sliku tako da popuni width x height (center crop)
     */
    static Bitmap fillBitmap(Bitmap source, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Example: filling 200x200 with a 400x300 photo takes max(0.5, 0.667) = 0.667, giving
        // about 267x200. It is shifted by (200 - 266.7) / 2 ≈ -33, so equal strips are cut from
        // the left and right.
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        // FILTER_BITMAP_FLAG smooths the scaled pixels.
        new Canvas(result).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    static Bitmap applyFilter(Context context, Bitmap source, GPUImageFilter filter) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(source);
        gpuImage.setFilter(filter);
        // A new GPUImage is made per call, and the result is a new bitmap.
        return gpuImage.getBitmapWithFilterApplied();
    }
}
