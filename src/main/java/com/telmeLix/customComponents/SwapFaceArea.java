package com.telmeLix.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.telmeLix.SwapFacesActivity;
import com.telmeLix.helpers.faceSwap.FaceProperties;

/**
 * The photo (as background) with each cut-out face placed over the face it replaces.
 */
public class SwapFaceArea extends FaceArea {

    SwapFacesActivity swapFacesActivity;

    public SwapFaceArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEditorActivity(SwapFacesActivity swapFacesActivity) {
        this.swapFacesActivity = swapFacesActivity;
    }

    /**
     * the face (cut upright from its marker) gets the position, size and angle of the marker it replaces;
     * no face is selected until one is touched
     */
    public void addImage(Bitmap face, FaceProperties properties) {
        lookAtLastValues = true;
        lastX = properties.centerX;
        lastY = properties.centerY;
        lastScaleX = properties.width * properties.scaleX / face.getWidth();
        lastScaleY = properties.height * properties.scaleY / face.getHeight();
        lastAngle = properties.angle;
        addImage(face.copy(face.getConfig(), true), TYPE_FACE, properties);
        nothingSelected();
    }

    /**
     * b takes the place and the flips of img
     */
    public void addImage(Bitmap b, Img img, Object characteristic) {
        lookAtLastValues = true;
        lastX = img.centerX;
        lastY = img.centerY;
        lastScaleX = img.scaleX;
        lastScaleY = img.scaleY;
        lastAngle = img.angle;
        addImage(b, TYPE_FACE, characteristic);
        getLastImage().flipX = img.flipX;
        getLastImage().flipY = img.flipY;
    }

    @Override
    public void removeAllImages() {
        unloadImages();
        images.clear();
        nothingSelected();
    }
}
