/*
 * Places the image from EraserController on a WorkAreaView over the chosen background: a colour, a
 * texture, an empty texture, or, for choice 3, an extra background photo added to the area. Each
 * image is added at a place stored beforehand by setLastValues, then selected, and
 * keepBackgroundBelow then moves the background photo back to index 0. A filter or a return from
 * the erasing screen goes through replace, which adds the new bitmap at the old image's place and
 * then removes the old one. The edit option opens the erasing screen for the erased image, with
 * onResume taking the result, or opens a gallery for the background, with onActivityResult taking
 * the result.
 */
package com.telmeLix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

/**
 * Editor of the background eraser: the erased image over the chosen background.
 * eraserArea holds the background photo (kept below) and the erased image, both photos;
 * the characteristic of each says which one it is (EraserController.CURRENT_SELECTED values).
 */
public class EraserEditorActivity extends EditorActivity {
    /**
     * Values stored as each image's characteristic and compared with
     * EraserController.CURRENT_SELECTED.
     */
    private static final int BACKGROUND = 0, ERASED = 1;
    /**
     * Request code for the background gallery.
     */
    private static final int EDIT_BACKGROUND = 2;

    public WorkAreaView eraserArea;

    @Override
    public void firstInitWindow() {
        eraserArea = new WorkAreaView(this);
        eraserArea.setEditorActivity(this);
        eraserArea.setListener(this);
        // Inserted as child 1 of centerContainer.
        centerContainer.addView(eraserArea, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        setEraserBackground(allPath);

        Bitmap erased = EraserController.getMyInstance().erasedImage;
        float w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
        // Fit scale: a 2000 x 1000 image in a 1080 x 1080 area gives min(0.54, 1.08) = 0.54,
        // centred.
        float s = Math.min(w / erased.getWidth(), h / erased.getHeight());
        setLastValues(w / 2, h / 2, s, s, 0);
        // A copy, so the bitmap held by EraserController is not shared with the area.
        addToArea(erased.copy(erased.getConfig(), true), ERASED, null);

        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
    }

    /** the background EraserController.CURRENT_BGD_SELECTED names; paths[0] is the photo for 3 */
    private void setEraserBackground(String[] paths) {
        isBackgroundChanged = false;
        // 0 is a colour and 1 a texture; every other value, 3 included, sets the empty texture
        // behind everything.
        if (EraserController.CURRENT_BGD_SELECTED == 0) {
            setBGColor(EraserController.CURRENT_BACKGROUND);
        } else if (EraserController.CURRENT_BGD_SELECTED == 1) {
            setTexture(EraserController.CURRENT_ERASER_TEXTURE);
        } else {
            setTexture(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
        }
        if (EraserController.CURRENT_BGD_SELECTED == 3) {
            int w = centerContainer.getLayoutParams().width, h = centerContainer.getLayoutParams().height;
            Bitmap b = ImageHelper.decodeSampledBitmapFromResource(paths[0], w, h);
            // Rotated by its EXIF orientation before measuring, so the cover scale uses the shown
            // width and height.
            b = ExifUtil.rotateBitmap(getApplicationContext(), paths[0], b);
            // Cover scale: a 1000 x 1000 photo in a 1080 x 1920 area gives max(1.08, 1.92) = 1.92
            // and becomes 1920 x 1920.
            float s = Math.max((float) w / b.getWidth(), (float) h / b.getHeight());
            // Scale 1, because the bitmap is already scaled to cover the area.
            setLastValues(w / 2f, h / 2f, 1, 1, 0);
            addToArea(Bitmap.createScaledBitmap(b, Math.round(b.getWidth() * s), Math.round(b.getHeight() * s), true), BACKGROUND, paths[0]);
        }
    }

    /**
     * Stores the place for the next added image in WorkAreaView's static fields and turns
     * lookAtLastValues on.
     */
    private static void setLastValues(float x, float y, float scaleX, float scaleY, float angle) {
        WorkAreaView.lookAtLastValues = true;
        WorkAreaView.lastX = x;
        WorkAreaView.lastY = y;
        WorkAreaView.lastScaleX = scaleX;
        WorkAreaView.lastScaleY = scaleY;
        WorkAreaView.lastAngle = angle;
    }

    /** adds b where setLastValues put it and selects it */
    private WorkAreaView.Img addToArea(Bitmap b, int which, String path) {
        eraserArea.addImage(b, WorkAreaView.TYPE_PHOTO, which);
        WorkAreaView.Img im = eraserArea.getLastImage();
        im.path = path;
        // Selecting lifts the new image, so the background is pushed back down right after.
        eraserArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
        keepBackgroundBelow();
        return im;
    }

    /** puts b in the place of old */
    private WorkAreaView.Img replace(WorkAreaView.Img old, Bitmap b) {
        // The new bitmap takes the old image's centre, scale and angle, and keeps its
        // characteristic and path.
        setLastValues(old.getCenterX(), old.getCenterY(), old.getScaleX(), old.getScaleY(), old.getAngle());
        TelmeLix.NUM_OF_SELECTED_IMAGES--;
        WorkAreaView.Img im = addToArea(b, (Integer) old.characteristic, old.path);
        // The old image is removed only after the new one is in the area.
        eraserArea.removeImage(old);
        eraserArea.invalidate();
        return im;
    }

    private WorkAreaView.Img find(int which) {
        for (WorkAreaView.Img im : eraserArea.images) {
            // equals autoboxes which, and the first match wins; null when there is none.
            if (im.characteristic.equals(which)) {
                return im;
            }
        }
        return null;
    }

    /** selecting moves an image on top; the background photo stays under the erased image */
    private void keepBackgroundBelow() {
        WorkAreaView.Img background = find(BACKGROUND);
        if (background != null) {
            eraserArea.images.remove(background);
            // Index 0 of images, under every other image.
            eraserArea.images.add(0, background);
        }
        eraserArea.invalidate();
    }

    @Override
    public void onSelectImage(int id) {
        if (eraserArea != null && eraserArea.getSelectedImage() != null) {
            // Records whether the erased image or the background is selected; the edit click reads
            // this to decide which screen to open.
            EraserController.CURRENT_SELECTED = (Integer) eraserArea.getSelectedImage().characteristic;
            eraserArea.post(this::keepBackgroundBelow); // the area moves the selected image on top after this
        }
    }

    /** the photo options that act on eraserArea: filter and edit */
    @Override
    public boolean populatePhotoFooter() {
        boolean shown = super.populatePhotoFooter();
        if (shown) {
            // Hides options 1 to 6 and then shows only filter and edit, and only when the base
            // class showed the footer.
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            showTool(1, "icon_filter", TelmeLix.FILTER);
            showTool(2, "icon_edit", TelmeLix.EDIT);
        }
        // Reordered even when the footer was not shown.
        if (eraserArea != null) {
            keepBackgroundBelow();
        }
        return shown;
    }

    private void showTool(int number, String icon, int tag) {
        ImageView v = getImageViewByNumber(number, false);
        v.setImageResource(getResources().getIdentifier(icon, "drawable", getPackageName()));
        v.setTag(tag);
        v.setVisibility(View.VISIBLE);
    }

    @Override
    public void clickedOnSomethingElse(View view, int tag) {
        if (tag == TelmeLix.FILTER) {
            openDialog(TelmeLix.FILTER, false);
        } else if (tag == TelmeLix.EDIT && currentMainType == TelmeLix.PHOTO) {
            EraserController.CLICKED_ON_EDIT = true;
            if (EraserController.CURRENT_SELECTED == ERASED) {
                Intent intent = new Intent(this, EraseBackgroundActivity.class);
                // REORDER_TO_FRONT brings back an instance of the erasing screen already in the
                // task instead of starting a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            } else {
                // The gallery allows one pick, and its result returns with EDIT_BACKGROUND.
                NewMainActivity.CURRENT_MAX_SELECT = 1;
                startActivityForResult(new Intent(this, NewGalleryEraserActivity.class), EDIT_BACKGROUND);
            }
        }
    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        WorkAreaView.Img im = eraserArea.getSelectedImage();
        // Starts from nativeBitmap, the unfiltered source, when there is one, so a new filter
        // replaces the old one instead of stacking on it.
        Bitmap original = (im.nativeBitmap != null ? im.nativeBitmap : im.bitmap).copy(im.bitmap.getConfig(), true);
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setImage(original.copy(original.getConfig(), true));
        gpuImage.setFilter(filter);
        WorkAreaView.Img filtered = replace(im, gpuImage.getBitmapWithFilterApplied());
        // The unfiltered copy goes with the replacement, so the next filter starts from it again.
        filtered.nativeBitmap = original;
        filtered.filterPosition = filterPosition;
    }

    /** back from the erasing screen opened by the edit option */
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared at once, so the erased image is swapped only once per return.
        if (EraserController.BACK_FROM_EDIT && eraserArea != null) {
            EraserController.BACK_FROM_EDIT = false;
            Bitmap erased = EraserController.getMyInstance().erasedImage;
            replace(find(ERASED), erased.copy(erased.getConfig(), true));
        }
    }

    /** back from the background choice opened by the edit option */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code goes to the base class unchanged.
        if (requestCode != EDIT_BACKGROUND) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        EraserController.CLICKED_ON_EDIT = false;
        if (resultCode == RESULT_OK) {
            WorkAreaView.Img old = find(BACKGROUND);
            if (old != null) {
                TelmeLix.NUM_OF_SELECTED_IMAGES--;
                // The old background photo leaves the area before setEraserBackground may add a
                // new one.
                eraserArea.removeImage(old);
            }
            setEraserBackground(data != null ? data.getStringArrayExtra("all_path") : null);
            eraserArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
            keepBackgroundBelow();
        }
    }
}
