/*
 * Extends the gallery picker for the eraser editor. It puts three background tiles ahead of the
 * photos and sends either a photo selection or a tile click on to the eraser editor. The choice
 * travels through static fields on EraserController and TelmeLix. When CLICKED_ON_EDIT is set, the
 * activity returns RESULT_OK to its caller instead of starting the editor. The colour and pattern
 * tiles first open a dialog and only go on when it returns RESULT_OK.
 */
package com.telmeLix.galleries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.telmeLix.DialogActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;

import java.util.ArrayList;

public class NewGalleryEraserActivity extends NewMainActivity implements ThumbPhotoAdapter.ICustomComponentListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		// the base activity finishes early without the storage permission
		if (isFinishing())
			return;
		
		if (findViewById(R.id.infoTextView) != null)
			findViewById(R.id.infoTextView).setVisibility(View.GONE);
		
		// The order of insertion fixes the indices that onCustomComponentClicked receives: 0 for
		// the transparent tile, 1 for colour, 2 for patterns.
		ArrayList<Object> customObjects = new ArrayList<Object>();
		int transparentBgdDrawableId = getResources().getIdentifier("no_bgd", "drawable", getPackageName());
		customObjects.add(transparentBgdDrawableId);
		
		int colorBgdDrawableId = getResources().getIdentifier("color_bgd", "drawable", getPackageName());
		customObjects.add(colorBgdDrawableId);
		
		int patternsBgdDrawableId = getResources().getIdentifier("patterns_bgd", "drawable", getPackageName());
		customObjects.add(patternsBgdDrawableId);
		
		gridGallery.insertCustomElements(customObjects);
		gridGallery.setPadding(0, 0, 0, 0);
	}
	
	/**
	 * Replaces the base jobDone entirely. It registers this activity on the app singleton, then
	 * copies the selected paths both into the static array and into the intent extra. It starts
	 * the editor only when CLICKED_ON_EDIT is false, and finishes in both cases.
	 */
	protected void jobDone() {
		TelmeLix.getInstance().mNewGalleryEraserActivity = this;
		intent = new Intent(this,EraserEditorActivity.class);
		ArrayList<String> paths = gridGallery.getSelectedImages();
		
		String allPaths[] = new String[paths.size()];
		for (int i = 0; i < allPaths.length; i++)
			allPaths[i] = paths.get(i);
		TelmeLix.allPaths = allPaths;
		EraserController.CURRENT_BGD_SELECTED = 3;
		intent.putExtra("all_path", allPaths);
		setResult(RESULT_OK, intent);

		if (!EraserController.CLICKED_ON_EDIT)
			startActivity(intent);
		finish();
	}
	
	@Override
	public void onCustomComponentClicked(int index)
	{
		switch (index)
		{
			case 0: //no background
				EraserController.CURRENT_BGD_SELECTED = 2;
				TelmeLix.CURRENT_BACKGROUND = EraserController.CURRENT_BACKGROUND;
				if (!EraserController.CLICKED_ON_EDIT)
					startActivity(new Intent(this, EraserEditorActivity.class));
				else
					setResult(RESULT_OK);
				finish();
				break;
			case 1: //color background
				EraserController.CURRENT_BGD_SELECTED = 0;
				openDialog();
				break;
			case 2: //patterns background
				EraserController.CURRENT_BGD_SELECTED = 1;
				openDialog();
				break;
			default:
				break;
		}
	}
	
	private void openDialog()
	{
		Intent intent = new Intent(this, DialogActivity.class);
		intent.putExtra("type", -6);
		startActivityForResult(intent, 123);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		// Only openDialog uses request code 123. A cancelled dialog leaves the gallery open, but
		// CURRENT_BGD_SELECTED has already been overwritten.
		if (requestCode == 123)
		{
			if (resultCode == RESULT_OK)
			{
				if (!EraserController.CLICKED_ON_EDIT)
					startActivity(new Intent(this, EraserEditorActivity.class));
				else
					setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the selection on every resume, so returning from the editor shows an unselected
		// grid.
		gridGallery.deselectAll();
	}
}
