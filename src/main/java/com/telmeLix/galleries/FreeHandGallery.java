/*
 * Points the intent at the editor, then hands over to NewMainActivity's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.EditorActivity;

public class FreeHandGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		intent = new Intent(this, EditorActivity.class);
		super.jobDone();
	}
}
