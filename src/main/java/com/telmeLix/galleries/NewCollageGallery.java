/*
 * Before handing over to NewMainActivity's jobDone, stores itself in the TelmeLix instance and
 * points the intent at the collage editor.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

public class NewCollageGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		TelmeLix.getInstance().mNewCollageGallery = this;
		intent = new Intent(this, CollageEditorActivity.class);
		super.jobDone();
	}
}
