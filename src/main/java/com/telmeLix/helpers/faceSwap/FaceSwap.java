package com.telmeLix.helpers.faceSwap;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * State shared by the face swap screens: the cut-out faces, where each one goes,
 * the photo they came from and the swapped picture handed to the editor.
 */
public class FaceSwap {
    private static FaceSwap instance;

    public ArrayList<Bitmap> allFaces = new ArrayList<>();
    public ArrayList<FaceProperties> faceProperties = new ArrayList<>();
    public Bitmap backgroundImage;
    public Bitmap finalImage;
    public boolean showTutorial = true;
    public boolean showZoomTutorial = false;

    public static FaceSwap getInstance() {
        if (instance == null) {
            instance = new FaceSwap();
        }
        return instance;
    }

    public void clearAllFaces() {
        for (Bitmap face : allFaces) {
            face.recycle();
        }
        allFaces.clear();
        faceProperties.clear();
    }
}
