/*
 * On startup, measures the default display and stores its diagonal size, a size-adjusted density
 * scale and its width and height in static fields.
 */
package com.telmeLix;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

/**
 * Main application
 * 
 */
public class UIApplication extends MultiDexApplication {

	public static float WIDTH;
	public static float HEIGHT;
	public static float scale;
	public static double screenInches;
	public static double inches;

	@Override
	public void onCreate() {
		super.onCreate();
		screenInches = getScreenSizeInInches(getApplicationContext());
	}

	/**
	 * Returns the diagonal in inches from pixel sizes divided by densityDpi, e.g. 1080x1920 at 480
	 * dpi gives 2.25 by 4 inches, a diagonal of about 4.59.
	 */
	public static double getScreenSizeInInches(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		int densityDpi = displayMetrics.densityDpi;
		double widthInches = (double) widthPixels / densityDpi;
		double heightInches = (double) heightPixels / densityDpi;
		double widthSquared = Math.pow(widthInches, 2);
		double heightSquared = Math.pow(heightInches, 2);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		double diagonalPixels = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels
		        * dm.heightPixels);
		UIApplication.inches = diagonalPixels/dm.densityDpi;
		// Density is doubled above 9 inches and multiplied by 1.5 above 6, e.g. density 2 on a
		// 10-inch screen gives a scale of 4.
		scale =  dm.density;
		if(inches>9)
			scale*=2;
		else if(inches>6)
			scale *=1.5;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		WIDTH = display.getWidth();
		HEIGHT = display.getHeight();

		return Math.sqrt(widthSquared + heightSquared);
	}

}
