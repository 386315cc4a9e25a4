/*
 * Points the intent at the picture-in-picture editor, then hands over to NewMainActivity's
 * jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.PipEditorActivity;

public class PipGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		intent = new Intent(this, PipEditorActivity.class);
		super.jobDone();
	}
}
