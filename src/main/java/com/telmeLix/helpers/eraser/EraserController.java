package com.telmeLix.helpers.eraser;

import android.graphics.Bitmap;

/**
 * State shared by the background eraser screens.
 */
public class EraserController {
	// background under the erased image: 0 colour, 1 pattern, 2 none, 3 photo
	public static int CURRENT_BGD_SELECTED;
	public static int CURRENT_BACKGROUND;
	public static int CURRENT_ERASER_TEXTURE;
	// selected in the eraser editor: 0 the background photo, 1 the erased image
	public static int CURRENT_SELECTED;
	public static boolean CLICKED_ON_EDIT;
	public static boolean BACK_FROM_EDIT;

	private static EraserController myInstance;

	public Bitmap erasedImage;

	public static EraserController getMyInstance() {
		if (myInstance == null)
			myInstance = new EraserController();
		return myInstance;
	}
}
