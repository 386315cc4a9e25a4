/*
 * Base gallery picker activity. It checks the storage permission, builds a thumbnail grid allowing
 * CURRENT_MAX_SELECT images, and turns the selection into a string array of paths handed on by
 * jobDone. The grid calls back through the item-listener and progress-setter interfaces:
 * selections show or hide the OK button, and a single click or a single-photo free edit finishes
 * at once. When the first load ends, a shared path is preselected. A camera button starts capture
 * through CameraHelper, and the banner ad is added on the first window focus. State is shared
 * through static fields on TelmeLix, StartActivity, Constants and NewMainActivity itself.
 */
package com.telmeLix.galleries;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.gallery.PickConfig;
import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;
import com.gallery.views.CustomPickPhotoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.R;
import com.telmeLix.StartActivity;
import com.telmeLix.helpers.CameraHelper;
import com.telmeLix.helpers.GalleryHelper;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.LoadingScreen;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class NewMainActivity extends AppCompatActivity implements ThumbPhotoAdapter.IItemsListener, CustomPickPhotoView.IProgressSetter {

	/**
	 * Layout used instead of activity_new_main when a subclass sets it to anything other than -1
	 * before onCreate runs.
	 */
	protected int contentView = -1;
	String action;
	
	Handler handler;
	CameraHelper cameraHelper;
	Button btnGalleryOk,btnCamera;
	CustomPickPhotoView gridGallery;
	GalleryHelper mGalleryHelper;
	View loadingScreenView;
	LoadingScreen mLoadingScreen;
	
	protected Intent intent;
	ImageView imgNoMedia;
	TextView privacyPolicyTextView;
	
	/**
	 * Does nothing, so the OK button on the settings warning only dismisses it.
	 */
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
	    public void onClick(DialogInterface dialog, int which) { }
	};
	
	Activity activity;
	int numberOfSelectedImages;
	/**
	 * onWindowFocusChanged fires on every focus change; this flag limits the banner and padding
	 * setup to the first one.
	 */
	boolean firstIn = true;
	AdView admobView = null;
	RelativeLayout adView = null;
	boolean alreadyClcked = false;
	
	/**
	 * Shared by both buttons. TelmeLix.isCameraOn blocks a second capture until onActivityResult
	 * clears it for request 1313.
	 */
	View.OnClickListener mOkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btnGalleryOk) {
				jobDone();
			}
			
			else if (v.getId() == R.id.btnCamera && !TelmeLix.isCameraOn) {
				TelmeLix.isCameraOn = true;
				cameraHelper.dispatchTakePictureIntent(1313);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		// Without write permission the activity finishes before any content is set. Subclasses
		// therefore must check isFinishing after calling super.onCreate, as the eraser gallery
		// does.
		if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
			finish();
			return;
		}

		if (StartActivity.STILL_ALIVE)
			  action = getString(R.string.cms_back);
		  else
			  action = getString(R.string.cms_app_exit);

		Log.d("Akcija", action);
		
		// The settings check runs only on a cold start that is not a return from face selection.
		// An empty message shows no dialog.
		if (!StartActivity.STILL_ALIVE && !TelmeLix.isBackFromFaceSelect)
		{
			String message = new Resources().checkSettingsConfiguration(getApplicationContext());
		
			if (!message.equals(""))
			{
				new AlertDialog.Builder(this)
			  	.setMessage(message)
				.setNeutralButton("OK", dialogClickListener)
				.show();
			}
		}
		
		// Reset here so that the next creation runs the check again.
		TelmeLix.isBackFromFaceSelect = false;
		
		// Must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (contentView != -1)
			setContentView(contentView);
		else
			setContentView(R.layout.activity_new_main);
			
		Intent i = getIntent();
		// Defaults to true when the extra is absent. It decides whether jobDone starts the intent
		// or only sets it as the result.
		setStartNewActivity(i.getBooleanExtra("startNewActivity", true));
		
		// Kept until the first load finishes, when stopProgressBar selects it in the grid.
		pathFromShare = i.getStringExtra("path_share");
		activity = this;
		numberOfSelectedImages = 0;
		init();
		
		// show the loading screen only once, and not for multi derivatives
		if (!Resources.isMultiDerivats && !TelmeLix.LOADING_HIDE)
		{
			if (loadingScreenView != null)
			{
				loadingScreenView.setVisibility(View.VISIBLE);
				mLoadingScreen = new LoadingScreen(this, loadingScreenView);
			}
			TelmeLix.LOADING_HIDE = true;
			
		}
			
		privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
		privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
		privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.privacyPolicyURL);
				// An empty URL resource disables the link. Failures such as no app to open it are
				// swallowed.
				if (url.length() > 0) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {}
				}
			}
		});
	}
	
	/**
	 * Runs only when the layout has an adView container and the ad unit string is non-empty. It
	 * fills the black container with a centred pulse indicator and reserves the cached BANNER_SIZE
	 * height. It then adds an invisible smart banner and starts loading it; the listener reveals
	 * the banner once it loads.
	 */
	public void addBanner()
	{
		if (adView != null && getString(R.string.adMob_banner).length() > 0)
		{
			final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
			progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
			progressBar.setIndicator("BallPulseIndicator");
			
			adView.setBackgroundColor(Color.BLACK);
	        	
			if (Constants.BANNER_SIZE > 0)
			{
				ViewGroup.LayoutParams params = adView.getLayoutParams();
				params.height = Constants.BANNER_SIZE;
				adView.setLayoutParams(params);
			}
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.addView(progressBar, params);
			adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));
	        	
			admobView = new AdView(this);
			admobView.setVisibility(View.INVISIBLE);
			admobView.setAdListener(new AdListener() {
				
				@Override
			    public void onAdLoaded() {
			    	// Removes its own listener so later reloads do not repeat the reveal. It also
			    	// lets the container wrap the banner's height.
			    	if (adView == null || admobView == null)
			    		return;
			    	admobView.setAdListener(null);
			    	ViewGroup.LayoutParams params = adView.getLayoutParams();
			    	params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			    	adView.setLayoutParams(params);
			    	
			    	// When no height is cached yet, it measures the container after the next
			    	// layout and stores it in Constants.BANNER_SIZE. Later screens then reserve
			    	// that height before the ad arrives.
			    	if (Constants.BANNER_SIZE == 0)
					{
						final ViewTreeObserver vto = adView.getViewTreeObserver(); 
						if (vto.isAlive())
						{
							vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									if (adView == null)
										return;
									adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									Constants.BANNER_SIZE = adView.getHeight();
								}
							});
						}
					}
			    	
			    	// Waits 2000 ms when the height was unknown and 20 ms when it was cached. The
			    	// check skips the swap if the activity is finishing or the views were cleared
			    	// meanwhile.
			    	new android.os.Handler().postDelayed(
						    new Runnable() {
						        public void run() {
						    		if (isFinishing() || admobView == null || adView == null)
						    			return;
						    		admobView.setVisibility(View.VISIBLE);
						    		adView.removeView(progressBar);
						        }
							},
							
							(Constants.BANNER_SIZE == 0) ? 2000 : 20
					);
			    }
				
				@Override
			    public void onAdClicked() {}
			    @Override
			    public void onAdClosed() {}
			    @Override
			    public void onAdFailedToLoad(int errorCode) {}
			    @Override
			    public void onAdLeftApplication() {}
			    @Override
			    public void onAdOpened() {}
			});
			admobView.setAdSize(AdSize.SMART_BANNER);
			admobView.setAdUnitId(getString(R.string.adMob_banner));
			admobView.loadAd(new AdRequest.Builder().build());
	        adView.addView(admobView);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		
		//blender stuff
		if (firstIn)
		{
			// Done here rather than in onCreate because measured heights exist only after layout.
			// In blender mode the grid gets bottom padding equal to infoTextView's height.
			adView = (RelativeLayout) findViewById(R.id.adView);
			addBanner();
			if (Constants.getInstance(getApplicationContext()).isBlender())
				gridGallery.setPadding(0, 0, 0, findViewById(R.id.infoTextView).getHeight());
			firstIn = false;
		}
	}
	
	private void startAnimationOfProgress()
	{
		progressBar.setVisibility(View.VISIBLE);
		Animation rotateImage = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
		rotateImage.setRepeatCount(20);
		progressBar.startAnimation(rotateImage);
	}

	/**
	 * initGalleryView must run before gridGallery is used. The content background is the drawable
	 * looked up by the name "bg".
	 */
	private void init() {
		loadingScreenView = findViewById(R.id.loadingScreen);
		cameraHelper = new CameraHelper(this);
		initGalleryView();
		findViewById(R.id.content).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
		isCMSReady = false;
		handler = new Handler();
		imgNoMedia = (ImageView) findViewById(R.id.imgNoMedia);
		btnGalleryOk = (Button) findViewById(R.id.btnGalleryOk);
		btnGalleryOk.setOnClickListener(mOkClickListener);

		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnCamera.setOnClickListener(mOkClickListener);
		
		mGalleryHelper = new GalleryHelper();
	}
	
	public ImageView progressBar;
	
	private void initGalleryView() {
		progressBar = (ImageView) findViewById(R.id.progressBar);
		gridGallery = (CustomPickPhotoView) findViewById(R.id.gridGallery);
		if (gridGallery != null)
			gridGallery.setProgressSetter(this);
		
		int PLACEHOLDER_DRAWABLE_ID = getResources().getIdentifier("no_picture", "drawable", getPackageName());
		int ICON_ITEM_SELECTED_DRAWABLE_ID = getResources().getIdentifier("picture_thumb_selected", "drawable", getPackageName());
		
		//Ako je CURRENT_MAX_SELECT 1 onda je MODE SINGLE, u suprotnom MULTI_PICK
		int NumberOfAllowedImages = CURRENT_MAX_SELECT;
		// Any limit of 1 or less, 0 included, gives MODE_SINGLE_PICK. The default of 10 gives
		// MODE_MULTIP_PICK with 10 as the cap.
		boolean SINGLE_SELECTION_POSSIBLE = false;
		if (NumberOfAllowedImages > 1)
			SINGLE_SELECTION_POSSIBLE = false;
		else
			SINGLE_SELECTION_POSSIBLE = true;
		
		String[] displayedFolders = null;
		int QUALITY_OF_IMAGE = 7;
		int NUMBER_OF_COLUMNS = 4;
		this.gridGallery.setup(CustomPickPhotoView.TYPE.GALLERY_WITH_IMAGES, displayedFolders, R.layout.custom_item_pickphoto_view, 
						  NUMBER_OF_COLUMNS, SINGLE_SELECTION_POSSIBLE ? PickConfig.MODE_SINGLE_PICK : PickConfig.MODE_MULTIP_PICK, 
						  NumberOfAllowedImages , true, PLACEHOLDER_DRAWABLE_ID, ICON_ITEM_SELECTED_DRAWABLE_ID, 
						  0, QUALITY_OF_IMAGE, 2);
		
		// Styling for the grid's native ads, read entirely from colour and boolean resources.
		NativeSettings nativeSettings = new NativeSettings(this);
		nativeSettings.setNativeBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryBgdColor));
		nativeSettings.setNativeTitleColor(ContextCompat.getColor(this, R.color.nativeGalleryTitleColor));
		nativeSettings.setNativeCtaTextColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaTextColor));
		nativeSettings.setNativeCtaBgdColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaBgdColor));
		nativeSettings.setNativeCtaStroke(getResources().getBoolean(R.bool.nativeGalleryCtaStroke));
		nativeSettings.setNativeCtaStrokeColor(ContextCompat.getColor(this, R.color.nativeGalleryCtaStrokeColor));
		nativeSettings.setNativeCtaRadius(getResources().getBoolean(R.bool.nativeGalleryCtaRadius));
		gridGallery.setNativeSettings(nativeSettings);
	}
	
	/**
	 * Stops the spinner and reloads every grid item.
	 */
	public void refreshGallery()
	{
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();
		gridGallery.refreshAll();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		
		// 1313 matches the request started from mOkClickListener. The camera flag is cleared
		// whatever the result, so the button works again.
		if (requestCode == 1313)
		{	
			TelmeLix.isCameraOn = false;
			if (resultCode == RESULT_OK) 
			{
				// Shows the rotating spinner, repeated 20 times, while CameraHelper processes the
				// full-size photo.
				progressBar.setVisibility(View.VISIBLE);
				Animation rotateImage = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
				rotateImage.setRepeatCount(20);
				progressBar.startAnimation(rotateImage);
				
				cameraHelper.handleBigCameraPhoto();
			}
			else if (resultCode == RESULT_CANCELED)
			{
				//Korisnik je iz nekog razloga kancelirao pozivanje kamere, sto znaci 
				//da je pravio fajl i treba ga izbrisati (info: pogledati CameraHelper.dispatchTakePictureIntent())
				if (cameraHelper.output != null) cameraHelper.output.delete();
			}
		}
	}
	
	//LifeCycle Callbacks
	@Override
	protected void onPause() {
		// Pauses the ad before the activity pauses.
		if (admobView != null)
			admobView.pause();
		super.onPause();
		// Cleared so a later stopProgressBar does not reselect a stale path.
		newPath = null;
	}
	
	@Override
	protected void onDestroy() {
		if (admobView != null)
			admobView.destroy();
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// Reset on each resume, so a free-edit single-photo session can auto-finish again after
		// coming back.
		alreadySelected = false;
		super.onResume();
		
		if (admobView != null)
			admobView.resume();
			
		// Rechecked because the permission can be revoked while the activity is in the background.
		if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
			finish();
			return;
		}
		if (TelmeLix.backFromEditor || TelmeLix.backFromFinish)
		{
			TelmeLix.backFromEditor = false;
			TelmeLix.backFromFinish = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		TelmeLix.backFromMain = true;
		if (mLoadingScreen != null) mLoadingScreen.stopAndHideLoading();
		// The global selection count survives only when the user is adding new images.
		if (!TelmeLix.WANT_TO_ADD_NEW_IMAGES) TelmeLix.NUM_OF_SELECTED_IMAGES = 0;
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle out) {

		// Keeps the camera bitmap across recreation; onRestoreInstanceState puts it back into
		// cameraHelper.
		out.putParcelable("viewbitmap", cameraHelper.mImageBitmap);
		out.putBoolean("imageviewvisibility",cameraHelper.mImageBitmap != null);

		super.onSaveInstanceState(out);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		cameraHelper.mImageBitmap = savedInstanceState.getParcelable("viewbitmap");
	}

	public boolean isStartNewActivity() {
		return startNewActivity;
	}

	public void setStartNewActivity(boolean startNewActivity) {
		this.startNewActivity = startNewActivity;
	}

	boolean startNewActivity = true;

	/**
	 * Copies the grid's selection into a static array. When `intent` is set, it also adds the
	 * array as "all_path", sets the result, and starts the intent if startNewActivity is true.
	 * Finally it clears the list from the grid and finishes.
	 */
	protected void jobDone() {
		// Set array list of selected images to all_path

		ArrayList<String> paths = gridGallery.getSelectedImages();
		String allPaths[] = new String[paths.size()];
		for (int i = 0; i < allPaths.length; i++)
			allPaths[i] = paths.get(i);
		TelmeLix.allPaths = allPaths;
		if (intent != null) {
			intent.putExtra("all_path", allPaths);
			setResult(RESULT_OK, intent);

			if (isStartNewActivity())
				startActivity(intent);
		}
		paths.clear();
		finish();
		
	}
	boolean alreadySelected = false;
	@Override
	public void itemSelected(Object item) {
		// In free-edit single-photo mode the first selection finishes at once. alreadySelected
		// stops a second jobDone before the next resume.
		if (Constants.getInstance(getApplicationContext()).isFreeEdit() && Constants.getInstance(getApplicationContext()).isSinglePhoto() && !alreadySelected)
		{
			alreadySelected = true;
			jobDone();
		}
		//blender stuff
		if (CURRENT_MAX_SELECT != 1 && !Constants.getInstance(getApplicationContext()).isBlender())
			btnGalleryOk.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void itemDeselected(Object item) {
		// Hidden again once the last selected image is deselected.
		if (gridGallery.getSelectedImages().size() == 0) {
			btnGalleryOk.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void itemClick(Object item)
	{
		
	}
	
	/**
	 * Single-pick mode finishes on the first tap.
	 */
	@Override
	public void itemSingleClicked(Object item) {	
		jobDone();
		findViewById(R.id.infoTextView).setVisibility(View.GONE);
	}
	
	@Override
	public void itemMaxReached(Object item) {
	}
	
	@Override
	public void itemNumOverflow(Object item) {
		// Shown when the grid reports a selection beyond the allowed count.
		Toast.makeText(getApplicationContext(),getString(R.string.MoreThenXPhotosSelectedMessage),Toast.LENGTH_SHORT).show();
		return;
	}
	
	public String pathFromShare;
	boolean firstTime = true;
	String newPath = null;
	
	@Override
	public void startProgressBar()
	{
		progressBar.setVisibility(View.VISIBLE);
		Animation rotateImage = AnimationUtils.loadAnimation(this, R.anim.rotate_picture);
		rotateImage.setRepeatCount(20);
		progressBar.startAnimation(rotateImage);
	}

	@Override
	public void stopProgressBar()
	{		
		progressBar.setVisibility(View.GONE);
		progressBar.clearAnimation();
		// firstTime makes the shared path get selected only when the first load finishes, not on
		// later refreshes.
		if (firstTime)
		{
			firstTime = false;
			if (pathFromShare != null && !pathFromShare.equals(""))
			{
				gridGallery.select(pathFromShare);
			}
		}
		// A path in newPath is selected after each load until onPause clears it.
		if (newPath != null && !newPath.equals(""))
			gridGallery.select(newPath);
	}
	
	/**
	 * Returns the application label, resolved through its label resource id.
	 */
	public static String getApplicationName(Context context) {
	     ApplicationInfo applicationInfo = context.getApplicationInfo();
	     int stringId = applicationInfo.labelRes;
	     return context.getString(stringId);
	}
	
	protected boolean memoryClean = false;
	/**
	 * memoryClean makes this idempotent: the grid is stopped and the spinner animation cleared at
	 * most once.
	 */
	public void stopSelf()
	{
		if (!memoryClean)
		{
			if (gridGallery != null)
				gridGallery.stop();
			
			if (progressBar != null) 
				progressBar.clearAnimation();
			
			memoryClean = true;
		}
	}
	
	@Override
	protected void onStop() {
		if (mLoadingScreen != null) mLoadingScreen.stopAndHideLoading();
		// Frees the grid only when the activity is finishing, not when it is merely hidden.
		if (isFinishing())
			stopSelf();
		super.onStop();
	}
	
	boolean isCMSReady;
	/**
	 * Static, and read only in initGalleryView, so a change takes effect on the next gallery
	 * created.
	 */
	public static int CURRENT_MAX_SELECT = 10;

	@Override
	public void dataReady() {
	}

	@Override
	public void allSelected() {
	}

	@Override
	public void allSelectedFromGallery() {
	}
	
	@Override
	public void allSelectedFromResources() {
	}

}
