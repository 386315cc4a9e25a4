/*
 * Points the intent at the face selection screen, then hands over to NewMainActivity's jobDone.
 */
package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.SelectFacesActivity;

public class FaceSwapGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		intent = new Intent(this, SelectFacesActivity.class);
		super.jobDone();
	}
}
