package com.telmeLix.galleries;

import android.content.Intent;

import com.telmeLix.BlenderEditorActivity;

public class BlenderGallery extends NewMainActivity {
	@Override
	protected void jobDone() {
		intent = new Intent(this, BlenderEditorActivity.class);
		super.jobDone();
	}

	// the blender shows no OK button: the two photos are handed on as soon as both are picked
	@Override
	public void itemMaxReached(Object item) {
		jobDone();
	}
}
