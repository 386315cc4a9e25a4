/*
 * Builds a picture-in-picture editor from the first picked photo. One center-cropped copy fills a
 * full-size WorkAreaView as the background. A square copy at 60% of the container's shorter side
 * goes in a centred WorkAreaView, with an ImageView above it showing the drawable pip_frame_ plus
 * TelmeLix.CURRENT_PIP. Touching either area records it in WHAT_IS_SELECTED. A filter pick
 * replaces that area's photo with a filtered copy of its unfiltered crop, restoring its centre,
 * scale and angle through WorkAreaView's static last values.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/*
    slika kao pozadina (backgroundPip) i ponovo u okviru (pip) TelmeLix.CURRENT_PIP
 */
public class PipEditorActivity extends EditorActivity {
    public WorkAreaView backgroundPip, pip;
    ImageView pipFrame;
    /**
     * The unfiltered crops are kept so every filter starts from them.
     */
    Bitmap backgroundPhoto, pipPhoto;

    @Override
    public void firstInitWindow() {
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        // Example: a 1080x1350 container gives a 648 px square.
        int frameSize = (int) (Math.min(width, height) * 0.6f);
        image = MirrorEditorActivity.loadPhoto(this, allPath[0], width, height);
        backgroundPhoto = MirrorEditorActivity.fillBitmap(image, width, height);
        pipPhoto = MirrorEditorActivity.fillBitmap(image, frameSize, frameSize);

        backgroundPip = createArea(TelmeLix.PIP_BACKGROUND);
        // The three views are added in this order below workArea, so the background is lowest,
        // then the pip, then the frame.
        MirrorEditorActivity.addBelowWorkArea(backgroundPip, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frameSize, frameSize);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        pip = createArea(TelmeLix.PIP_PIP);
        MirrorEditorActivity.addBelowWorkArea(pip, params);
        pipFrame = new ImageView(this);
        pipFrame.setScaleType(ImageView.ScaleType.FIT_XY);
        // The frame copies the pip's params, centring rule included, so it covers the same square.
        MirrorEditorActivity.addBelowWorkArea(pipFrame, new RelativeLayout.LayoutParams(params));

        WorkAreaView.lastX = width / 2f;
        WorkAreaView.lastY = height / 2f;
        // Scale 1, because both crops are already sized to their areas.
        WorkAreaView.lastScaleX = WorkAreaView.lastScaleY = 1;
        WorkAreaView.lastAngle = 0;
        putPhoto(backgroundPip, backgroundPhoto, 38);
        // The pip's centre is in its own square's coordinates, not the container's.
        WorkAreaView.lastX = WorkAreaView.lastY = frameSize / 2f;
        putPhoto(pip, pipPhoto, 38);
        // The pip starts as the selection, so the first filter goes to it.
        WHAT_IS_SELECTED = TelmeLix.PIP_PIP;
        TelmeLix.selectedPath = allPath[0];
        changePip();
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        populatePip();
    }

    WorkAreaView createArea(final int whatIsSelected) {
        WorkAreaView area = new WorkAreaView(this);
        area.setEditorActivity(this);
        area.setListener(new WorkAreaView.OnSelectInterface() {
            @Override
            public void onSelectImage(int id) {
                // Each area's listener reports the id it was created with.
                WHAT_IS_SELECTED = whatIsSelected;
            }
        });
        return area;
    }

    /*
        dodaje sliku u area na poslednju poziciju (WorkAreaView.lastX, lastY, ...)
     */
    void putPhoto(WorkAreaView area, Bitmap b, int filterPosition) {
        WorkAreaView.lookAtLastValues = true;
        // A copy goes in, so the area's bitmap is separate from the kept crop.
        area.addImage(b.copy(Bitmap.Config.ARGB_8888, true), WorkAreaView.TYPE_PHOTO, null);
        // getLastImage is the photo just added, and it takes its path and filter position here.
        area.getLastImage().path = allPath[0];
        area.getLastImage().filterPosition = filterPosition;
        area.invalidate();
    }

    public void changePip() {
        pipFrame.setImageResource(getResources().getIdentifier("pip_frame_" + TelmeLix.CURRENT_PIP, "drawable", getPackageName()));
    }

    public void populatePip() {
        previousMainType = currentMainType;
        closeEditText();
        refreshAlloptions(TelmeLix.PIP);
        selectMainOptionByType(TelmeLix.PIP);
        currentMainType = TelmeLix.PIP;
        changeMainType(currentMainType);
        WorkAreaView.DRAW_MODE = false;
        toolMenuLayout.setVisibility(View.VISIBLE);
        MirrorEditorActivity.setToolOption(this, 1, "picture_in_picture", TelmeLix.PIP_CHOSE);
        MirrorEditorActivity.setToolOption(this, 2, "icon_filter", TelmeLix.FILTER);
    }

    @Override
    public boolean populatePhotoFooter() {
        populatePip();
        return true;
    }

    @Override
    public void clickedOnSomethingElse(View view, int tag) {
        if (tag == TelmeLix.PIP) {
            populatePip();
        } else if (tag == TelmeLix.PIP_CHOSE) {
            openDialog(tag, false);
        }
    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        // Anything other than PIP_BACKGROUND targets the pip.
        boolean background = WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND;
        WorkAreaView area = background ? backgroundPip : pip;
        WorkAreaView.Img im = area.getLastImage();
        // The current transform is saved into the static last values before removal, so putPhoto
        // brings the filtered photo back in place.
        WorkAreaView.lastX = im.getCenterX();
        WorkAreaView.lastY = im.getCenterY();
        WorkAreaView.lastScaleX = im.getScaleX();
        WorkAreaView.lastScaleY = im.getScaleY();
        WorkAreaView.lastAngle = im.getAngle();
        area.removeImage(im);
        // The counter is lowered by one together with the removal.
        TelmeLix.NUM_OF_SELECTED_IMAGES--;
        putPhoto(area, MirrorEditorActivity.applyFilter(context, background ? backgroundPhoto : pipPhoto, filter), filterPosition);
    }
}
