package com.telmeLix;

import android.graphics.Bitmap;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;

/**
 * The editor on the swapped picture: it is the work area's photo, marked FACE_SWAP_IMG for the filters.
 */
public class FaceSwapEditorActivity extends EditorActivity {

    @Override
    public void firstInitWindow() {
        Bitmap photo = FaceSwap.getInstance().finalImage;
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        float photoScale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());

        WorkAreaView.lookAtLastValues = true;
        WorkAreaView.lastX = width / 2f;
        WorkAreaView.lastY = height / 2f;
        WorkAreaView.lastScaleX = photoScale;
        WorkAreaView.lastScaleY = photoScale;
        WorkAreaView.lastAngle = 0;
        TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
        workArea.addImage(photo.copy(photo.getConfig(), true), WorkAreaView.TYPE_PHOTO, TelmeLix.FACE_SWAP_IMG);
        WorkAreaView.firstInit = false;
        workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
    }

    /**
     * leaving the editor shows the swap screen again
     */
    @Override
    public void openActivityOnFinish() {
    }
}
