/*
 * Points the intent at the colour splash screen, then hands over to NewMainActivity's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.ColorSplashActivity;

public class ColorSplashGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		intent = new Intent(this, ColorSplashActivity.class);
		super.jobDone();
	}
}
