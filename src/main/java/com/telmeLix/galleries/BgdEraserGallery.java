/*
 * Before handing over to NewMainActivity's jobDone, stores itself in the TelmeLix instance and
 * points the intent at the background eraser.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class BgdEraserGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		TelmeLix.getInstance().mBgdEraserGallery = this;
		intent = new Intent(this, EraseBackgroundActivity.class);
		super.jobDone();
	}
}
