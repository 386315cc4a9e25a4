/*
 * Points the intent at the mirror editor, then hands over to NewMainActivity's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.MirrorEditorActivity;

public class MirrorGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		intent = new Intent(this, MirrorEditorActivity.class);
		super.jobDone();
	}
}
