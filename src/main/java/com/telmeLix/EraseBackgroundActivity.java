/*
 * Loads the first image path passed in the "all_path" extra, fits it to the eraser view and lets
 * the user edit it with two brush modes, a flood fill and a colour fill, with undo and redo.
 * onCreate only binds views, listeners, seek bars and the banner. The bitmap setup waits for the
 * first onWindowFocusChanged, because it needs the eraser view's measured size. EraserView reports
 * each finished stroke or fill through the EraseInterface callbacks, and those callbacks feed the
 * undo and redo stacks. Next and back read and reset the static EraserController flags to choose
 * between the gallery screen and a reordered EraserEditorActivity.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.eraser.EraserView;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

/**
 * Erase background (plain background)
 *
 */

public class EraseBackgroundActivity extends Activity  implements EraserView.EraseInterface{

        /**
         * Static, so it is shared by every instance and by other classes. It starts at 100 and
         * setScale overwrites it with a tenth of the screen width minus 10; for example, 1080 px
         * gives 98.
         */
        public static int MARGIN =100;
  	    private RelativeLayout adView;
  	    private AdView admobView;
	    private LinearLayout seekBarsContainer;
	    private LinearLayout seekBarWidth;
	    private ImageView widthTextView;
	    private SeekBar widthSeekBar;

	    private LinearLayout seekBarOffset;
	    private ImageView offsetTextView;
	    private SeekBar offsetSeekBar;

	    private LinearLayout footer;
	    private ImageView back;
	    private ImageView next;

		
		private ImageView erase;
		private ImageView floodFill;
		private ImageView colorFill;
		private ImageView reverseErase;
		private ImageView undo;
		private ImageView redo;
		/**
		 * Filled from the "all_path" intent extra; only element 0 is ever read.
		 */
		public String[] allPath;
		/**
		 * Handles next and back. On next, the brush circles are switched off before capturing so
		 * they do not appear in the result, because buildDrawingCache inside getViewBitmap redraws
		 * the view with the current flag. In both branches CLICKED_ON_EDIT is reset afterwards, so
		 * the editor route is taken at most once per time the flag is set.
		 */
		View.OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.next:
					{
						eraserView.enableDrawCircles=false;
						eraserView.invalidate();
						EraserController.getMyInstance().erasedImage=getViewBitmap(eraserView);
						NewMainActivity.CURRENT_MAX_SELECT=1;
						Intent intent = new Intent(EraseBackgroundActivity.this, NewGalleryEraserActivity.class);
						// Without the edit flag the captured image goes on to the gallery screen;
						// with it, the existing editor is brought to the front and BACK_FROM_EDIT
						// tells it that it was returned to.
						if(!EraserController.CLICKED_ON_EDIT){
							TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;
							EraseBackgroundActivity.this.startActivity(intent);
						}else{
							TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;	
							intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
							setResult(Activity.RESULT_OK, intent);
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
							startActivity(intent);
							EraserController.BACK_FROM_EDIT = true;
						}
						EraserController.CLICKED_ON_EDIT = false;
					}
					break;
				// Mirrors onBackPressed: it finishes normally, or hands control back to the editor
				// when the edit flag is set.
				case R.id.back:

					if(!EraserController.CLICKED_ON_EDIT){
						finish();
					}else{
						TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;	
						Intent intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
						setResult(Activity.RESULT_OK, intent);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						EraserController.BACK_FROM_EDIT = true;
					}
					EraserController.CLICKED_ON_EDIT = false;				
					break;
				default:
					break;
				}
			}
		};
	    /**
	     * Screen-size factor: display density, multiplied by 1.5 above a 6 inch diagonal and by 2
	     * above 9 inches. Set once in setScale and used to size the decoded bitmap; the local
	     * scale in onWindowFocusChanged shadows it.
	     */
	    public float scale = 0;
	    /**
	     * Focus can change many times (dialogs, returning from other screens); this flag makes the
	     * bitmap setup run only on the first focus gain.
	     */
	    boolean firstInit = true;
	    /**
	     * Records only which kind of operation was done; the pixel data for undoing it stays
	     * inside EraserView, so the stack order here must match the order of EraserView's own
	     * histories.
	     */
	    public class UndoRedoComponent {
	    	public static final int PATH = 0;
	    	public static final int FLOOD = 1;
	    	public static final int COLOR = 2;
	    	
	    	public int type;
	    	public UndoRedoComponent(int type) {
	    		this.type = type;
	    	}
	    }
		/**
		 * Set by stopSelf so bitmaps are recycled only once even if it is called again.
		 */
		protected boolean memoryClean = false;
	    /**
	     * Tool buttons and undo/redo. Selecting a tool highlights its button and clears the
	     * background of the other three, so exactly one tool looks selected. The two brush modes
	     * turn both fill flags off and show the brush circle; the fill modes turn the circle off.
	     */
	    View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
	            case R.id.reverseErase:
	            	eraserView.setErase();
	            	reverseErase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
	            	erase.setBackgroundColor(Color.TRANSPARENT);
	            	floodFill.setBackgroundColor(Color.TRANSPARENT);
	            	colorFill.setBackgroundColor(Color.TRANSPARENT);
	            	
	            	eraserView.floodFill = false;
	            	eraserView.colorFill = false;
	            	eraserView.enableDrawCircles = true;
	                break;
	            case R.id.erase:
	            	eraserView.setDraw();
	            	erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
	            	reverseErase.setBackgroundColor(Color.TRANSPARENT);
	            	floodFill.setBackgroundColor(Color.TRANSPARENT);
	            	colorFill.setBackgroundColor(Color.TRANSPARENT);
	            	
	            	eraserView.floodFill = false;
	            	eraserView.colorFill = false;
	            	eraserView.enableDrawCircles = true;
	                break;
	            case R.id.floodFill:
	            	eraserView.floodFill = true;
	            	eraserView.colorFill = false;
	            	floodFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
	            	erase.setBackgroundColor(Color.TRANSPARENT);
	            	reverseErase.setBackgroundColor(Color.TRANSPARENT);
	            	colorFill.setBackgroundColor(Color.TRANSPARENT);
	            	
	            	eraserView.enableDrawCircles = false;
	                break;
	            case R.id.colorFill:
	            	eraserView.floodFill = false;
	            	eraserView.colorFill = true;
	            	colorFill.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
	            	erase.setBackgroundColor(Color.TRANSPARENT);
	            	reverseErase.setBackgroundColor(Color.TRANSPARENT);
	            	floodFill.setBackgroundColor(Color.TRANSPARENT);
	            	eraserView.enableDrawCircles = false;
	                break;
	            case R.id.undo:
	            	// Undo pops the newest entry, asks EraserView to reverse that kind of
	            	// operation and pushes the entry onto redo. For example, undo [PATH, FLOOD]
	            	// calls requestUndoFloodFill and leaves undo [PATH] and redo [FLOOD]. A button
	            	// at 0.5 alpha means its stack is empty.
	            	if (undoComponents.size() > 0) {
	            		UndoRedoComponent c = undoComponents.remove(undoComponents.size()-1);
	            		switch (c.type) {
						case UndoRedoComponent.COLOR:
							eraserView.requestUndoColorFill();
							break;
						case UndoRedoComponent.FLOOD:
							eraserView.requestUndoFloodFill();
							break;
						case UndoRedoComponent.PATH:
							eraserView.onClickUndo();
							break;
						default:
							break;
						}
	            		redoComponents.add(c);
	            		redo.setAlpha(1f);
	            		if (undoComponents.size() == 0) undo.setAlpha(0.5f);
	            	}
	            	
	            	break;
	            case R.id.redo:
	            	
	            	// Redo is the mirror image: pop from redo, reapply through EraserView, push
	            	// back onto undo and dim redo once it empties.
	            	if (redoComponents.size() > 0) {
	            		UndoRedoComponent c = redoComponents.remove(redoComponents.size()-1);
	            		switch (c.type) {
						case UndoRedoComponent.COLOR:
							eraserView.requestRedoColorFill();
							break;
						case UndoRedoComponent.FLOOD:
							eraserView.requestRedoFloodFill();
							break;
						case UndoRedoComponent.PATH:
							eraserView.onClickRedo();
							break;
						default:
							break;
						}
	            		undoComponents.add(c);
	            		undo.setAlpha(1f);
	            			
	            		if (redoComponents.size() == 0) redo.setAlpha(0.5f);
	            	}
	            	break;
	            }
	        }
	    };

	
	private ImageView eraserBackground;
	/**
	 * Both lists are used as stacks, with the last element as the top.
	 */
	public ArrayList<UndoRedoComponent> undoComponents = new ArrayList<UndoRedoComponent>();
	public ArrayList<UndoRedoComponent> redoComponents = new ArrayList<UndoRedoComponent>();
	private EraserView eraserView;


	private void findViews()
	{
		adView = (RelativeLayout) findViewById(R.id.adView);
		eraserBackground = (ImageView) findViewById(R.id.eraserBackground);
		eraserView = (EraserView) findViewById(R.id.eraserView);
		back = (ImageView) findViewById(R.id.back);
	    next = (ImageView) findViewById(R.id.next);

	
	    seekBarsContainer = (LinearLayout) findViewById(R.id.seekBarsContainer);
	    seekBarWidth = (LinearLayout) findViewById(R.id.seekBarWidth);
	    widthTextView = (ImageView) findViewById(R.id.widthTextView);
	    widthSeekBar = (SeekBar) findViewById(R.id.widthSeekBar);
	    seekBarOffset = (LinearLayout) findViewById(R.id.seekBarOffset);
	    offsetTextView = (ImageView) findViewById(R.id.offsetTextView);
	    offsetSeekBar = (SeekBar) findViewById(R.id.offsetSeekBar);
	    footer = (LinearLayout) findViewById(R.id.footer);

		erase = (ImageView) findViewById(R.id.erase);
		reverseErase = (ImageView) findViewById(R.id.reverseErase);
		floodFill = (ImageView) findViewById(R.id.floodFill);
		colorFill = (ImageView) findViewById(R.id.colorFill);
		undo = (ImageView) findViewById(R.id.undo);
		redo = (ImageView) findViewById(R.id.redo);
	}
	/**
	 * Drawables are looked up by name at runtime through getIdentifier rather than R constants.
	 * Undo and redo start dimmed because both stacks are empty.
	 */
	private void initDrawables() {
	    erase.setImageResource(getResources().getIdentifier("icon_bg_eraser", "drawable", getPackageName()));
	    erase.setOnClickListener(mOnClickListener);
	    reverseErase.setImageResource(getResources().getIdentifier("icon_undo_eraser", "drawable", getPackageName()));
	    reverseErase.setOnClickListener(mOnClickListener);
	    floodFill.setImageResource(getResources().getIdentifier("icon_select_area", "drawable", getPackageName()));
	    floodFill.setOnClickListener(mOnClickListener);
	    colorFill.setImageResource(getResources().getIdentifier("icon_select_color", "drawable", getPackageName()));
	    colorFill.setOnClickListener(mOnClickListener);
	    undo.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
	    undo.setOnClickListener(mOnClickListener);
	    redo.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
	    redo.setOnClickListener(mOnClickListener);
	    redo.setAlpha(0.5f);
	    undo.setAlpha(0.5f);

	    eraserBackground.setImageResource(getResources().getIdentifier("empty_background", "drawable", getPackageName()));
	    widthTextView.setImageResource(getResources().getIdentifier("width", "drawable", getPackageName()));
	    offsetTextView.setImageResource(getResources().getIdentifier("offset", "drawable", getPackageName()));
	    back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
	    next.setImageResource(getResources().getIdentifier("next_btn", "drawable", getPackageName()));

	    next.setOnClickListener(clickListener);
	    back.setOnClickListener(clickListener);
	}

    /**
     * When the edit flag is set, back returns to the editor with RESULT_OK instead of finishing;
     * the flag is cleared either way.
     */
    @Override
	public void onBackPressed() {
		if(!EraserController.CLICKED_ON_EDIT){
			super.onBackPressed();
		}else{
			TelmeLix.getInstance().mEraseBackgroundActivity = EraseBackgroundActivity.this;				
			Intent intent = new Intent(EraseBackgroundActivity.this, EraserEditorActivity.class);
			setResult(Activity.RESULT_OK, intent);	
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			EraserController.BACK_FROM_EDIT = true;
		}
	    EraserController.CLICKED_ON_EDIT = false;	
	}
	/**
	 * findViews must run before addBanner, initDrawables and setSeekBars, which all use the bound
	 * fields. The listener registration routes EraserView's touch and fill callbacks into the
	 * undo/redo stacks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_erase_background);
		findViews();
		adView = (RelativeLayout) findViewById(R.id.adView);
		addBanner();
		eraserView.setListener(this);
		initDrawables();
		setSeekBars();
		allPath = getIntent().getStringArrayExtra("all_path");
	}
	
	
	

	/**
	 * Runs only when a banner unit id string is configured. A spinner fills the container while
	 * the ad loads, and the container is fixed to the cached BANNER_SIZE height when one is known.
	 */
	public void addBanner(){
		if (adView != null && getString(R.string.adMob_banner).length() > 0)
		{
			final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
			progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
			progressBar.setIndicator("BallPulseIndicator");
			adView.setBackgroundColor(Color.BLACK);
			if (Constants.BANNER_SIZE >0)
			{
				ViewGroup.LayoutParams params = adView.getLayoutParams();
				params.height = Constants.BANNER_SIZE;
				adView.setLayoutParams(params);
			}
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)ImageHelper.convertDpToPixel(30, this),(int)ImageHelper.convertDpToPixel(30, this));
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			adView.addView(progressBar, layoutParams);
			adView.setPadding(0, (int)ImageHelper.convertDpToPixel(15, this), 0, (int)ImageHelper.convertDpToPixel(15, this));
			admobView = new AdView(this);
			admobView.setVisibility(View.INVISIBLE);
			admobView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
    				if(adView==null||admobView==null)
    					return;
					admobView.setAdListener(null);
					ViewGroup.LayoutParams params = adView.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					adView.setLayoutParams(params);
	    			if (Constants.BANNER_SIZE == 0)
	    			{
		    			ViewTreeObserver vto = adView.getViewTreeObserver(); 
		    			if (vto.isAlive())
		    				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		
		    					@Override
		    					public void onGlobalLayout() {
		    						if(adView!=null)
		    						{
		    							adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		    							Constants.BANNER_SIZE = adView.getHeight();
		    						}
		    					}
		    				});
	    			}
	    			Handler handler = new Handler();
	    			Runnable runnable = new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					if(!isFinishing() && admobView!=null&&adView != null)
	    					{
				    			admobView.setVisibility(View.VISIBLE);
				    			adView.removeView(progressBar);
	    					}
	    				}
	    			};
	    			// The ad is revealed and the spinner removed after 2000 ms the first time
	    			// (height not yet cached) or 20 ms otherwise. The run checks isFinishing and
	    			// null fields because the activity may be gone by then.
	    			handler.postDelayed(runnable, Constants.BANNER_SIZE == 0 ? 2000 : 20);
				}
				@Override
				public void onAdOpened() {}
				@Override
				public void onAdLeftApplication() {}
				@Override
				public void onAdFailedToLoad(int arg0) {}
				@Override
				public void onAdClosed() {}
				@Override
				public void onAdClicked() {}
			});
			admobView.setAdSize(AdSize.SMART_BANNER);
			admobView.setAdUnitId(getString(R.string.adMob_banner));
			AdRequest adRequest = new AdRequest.Builder().build();
			admobView.loadAd(adRequest);
			adView.addView(admobView);
		}
	}
	/**
	 * The diagonal in inches is the pixel diagonal over densityDpi. For example, 1080x1920 at 420
	 * dpi gives sqrt(4852800)/420 ≈ 5.24, so scale stays at density.
	 */
	public void setScale() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();

	    double diagonalInches = Math.sqrt(
	        (metrics.widthPixels * metrics.widthPixels) + (metrics.heightPixels * metrics.heightPixels))
	        / (double) metrics.densityDpi;
	    scale = metrics.density;
	    if (diagonalInches > 9.0){
	        // tablet larger than 9 inches
	        scale = 2 * scale;
	    }else if (diagonalInches > 6.0){
	        // 6-9inch tablet
	        scale = (float) (1.5 * scale);
	    }
	    MARGIN = metrics.widthPixels / 10 - 10;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		if (firstInit) {
			setScale();
			
			firstInit = false;
			
			if (allPath == null) {
                allPath = getIntent().getStringArrayExtra("all_path");
            }
			String fullPath = allPath[0];
			
			// Requests a sample size aimed at about 125*scale px per side; with scale 2.625 that
			// is (int)(328.125+0.5) = 328. If decoding or rotation returns null the method stops
			// and the view is left without a bitmap.
			startBitmap = ImageHelper.decodeSampledBitmapFromResource(fullPath, (int) (125 * scale + 0.5f), (int) (125 * scale + 0.5f));
	    	
			if(startBitmap == null) {
				return;
			}
			
			// Applies the file's EXIF orientation so the picture is upright before its aspect
			// ratio is compared.
			startBitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], 
					startBitmap);
			if(startBitmap == null) {
				return;
			}
			int w = startBitmap.getWidth(), h = startBitmap.getHeight();
			int eraserViewHeight = eraserView.getHeight(), eraserViewWidth = eraserView.getWidth();
			float scale = 1;
			// Fits the image inside the view while keeping its aspect ratio. For example, a
			// 400x300 image in a 1000x1200 view is wider in ratio (1.33 > 0.83), so scale =
			// 1000/400 = 2.5 and the result is 1000x750.
			if(((float)w/(float)h) > ((float)eraserViewWidth/(float)eraserViewHeight))
					scale = ((float)eraserViewWidth/(float)w);
				else 
					scale = ((float)eraserViewHeight/(float)h);
			
			startBitmap = Bitmap.createScaledBitmap(startBitmap, (int)((float)w*scale), (int)((float)h*scale), true);
			
			// The same centred params go to both the eraser view and the background image so the
			// two line up exactly over the scaled bitmap's area.
			RelativeLayout.LayoutParams  layoutParams = new RelativeLayout.LayoutParams((int) ((float)w*scale), (int) ((float)h*scale));
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			eraserView.setLayoutParams(layoutParams);
			eraserBackground.setLayoutParams(layoutParams);

			
			// Every EraserView buffer is created at the scaled bitmap's size, so its pixels
			// correspond one to one with startBitmap. colorFlood is cleared to transparent so it
			// starts with nothing filled.
			eraserView.tmpBitmap = startBitmap.copy(startBitmap.getConfig(), true);
			eraserView.bmpForCanvas = Bitmap.createBitmap(
					startBitmap.getWidth(), startBitmap.getHeight(),
					Bitmap.Config.ARGB_4444);
			eraserView.maskCanvas = new Canvas(eraserView.bmpForCanvas);
			eraserView.startBitmap = startBitmap;
			eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
			

			eraserView.colorFlood = Bitmap.createBitmap(startBitmap.getWidth(), startBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			eraserView.colorFlood.eraseColor(Color.TRANSPARENT);
			
			
			// Erase is shown as the initial tool selection.
			refreshEraserIfExist(null);	
			erase.setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        	reverseErase.setBackgroundColor(Color.TRANSPARENT);
        	
			
		}
		
	}
	/**
	 * Flags a full redraw and reapplies the current stroke width from TelmeLix before
	 * invalidating; both branches apply the same width.
	 */
	public void refreshEraserIfExist(View view) {
			eraserView.drawAll = true;

			if(eraserView.eraser)
				eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
			else
				eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
			selectDrawOrErase();
			eraserView.invalidate();

	}
	private  void selectDrawOrErase() { }
	/**
	 * Both bars run from 0 to 100. The offset bar starts at 50, its zero point, and that initial
	 * value is set before the listener is attached, so it does not change the offset.
	 */
	private void setSeekBars() {
		widthSeekBar.setMax(100);
		offsetSeekBar.setMax(100);
		offsetSeekBar.setProgress(offsetSeekBar.getMax()/2);
		
	    widthSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {     
	        public void onStopTrackingTouch(SeekBar seekBar) {}
	        public void onStartTrackingTouch(SeekBar seekBar) { }

	        public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) {
	        	// Width progress becomes the brush width directly and is kept in a TelmeLix
	        	// static, so the choice is shared outside this screen.
	        	TelmeLix.CURRENT_BGD_ERASE_STROKE = progress;
	        	eraserView.setScratchWidth(TelmeLix.CURRENT_BGD_ERASE_STROKE);
	    		eraserView.invalidate();
	        } 
	    });
	    

	    offsetSeekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {     
	        public void onStopTrackingTouch(SeekBar seekBar) {}
	        public void onStartTrackingTouch(SeekBar seekBar) { }

	        public void onProgressChanged(SeekBar seekBar, int progress,  boolean fromUser) {
		        // The offset is centred on the midpoint and scaled by the view's scale. For
		        // example, progress 75 with scale 2 gives 4*(75-50)*2 = 200, and progress 0 gives
		        // -400.
		        TelmeLix.BGD_ERASER_OFFSET = (int) (4*(offsetSeekBar.getProgress() - (offsetSeekBar.getMax() / 2))*eraserView.scale);
		        eraserView.OFFSET = TelmeLix.BGD_ERASER_OFFSET;
		        eraserView.invalidate();
	        } 
	    });
	}
	/**
	 * Sums getLeft up the parent chain until the parent is the root view, giving the x position
	 * relative to the root.
	 */
	private int getRelativeLeft(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getLeft();
	    else
	        return myView.getLeft() + getRelativeLeft((View) myView.getParent());
	}
	/**
	 * Same walk as getRelativeLeft, summing getTop for the y position.
	 */
	private int getRelativeTop(View myView) {
	    if (myView.getParent() == myView.getRootView())
	        return myView.getTop();
	    else
	        return myView.getTop() + getRelativeTop((View) myView.getParent());
	}
	/**
	 * The scaled, rotated source image, also handed to EraserView; it is recycled in stopSelf.
	 */
	Bitmap startBitmap;
	/**
	 * A new stroke starting makes any pending redo entries meaningless, so they are dropped.
	 */
	@Override
	public void touchStart(float x, float y) {
		redoComponents.clear();
	}
	/**
	 * Each finished stroke becomes one PATH entry, which lets a later undo reverse exactly one
	 * stroke.
	 */
	@Override
	public void touchUp() {
		undoComponents.add(new UndoRedoComponent(UndoRedoComponent.PATH));
		undo.setAlpha(1f);
		redoComponents.clear();
		redo.setAlpha(0.5f);
	}
	@Override
	public void successFlood(boolean empty) {
		if (!empty) {
			undoComponents.add(new UndoRedoComponent(UndoRedoComponent.FLOOD));
			undo.setAlpha(1f);
			redoComponents.clear();
			redo.setAlpha(0.5f);
		}
	}
	@Override
	public void successColorFill(boolean empty) {
		if (!empty) {
			undoComponents.add(new UndoRedoComponent(UndoRedoComponent.COLOR));
			undo.setAlpha(1f);
			redoComponents.clear();
			redo.setAlpha(0.5f);
		}
	}
    
	/**
	 * Temporarily enables the drawing cache with a transparent background colour, rebuilding it if
	 * a coloured cache existed. Bitmap.createBitmap copies the cache so the result survives
	 * destroyDrawingCache, and the view's original cache settings are then restored. Returns null
	 * when no cache is produced.
	 */
	private  Bitmap getViewBitmap(View v) {
		v.clearFocus();
		v.setPressed(false);

		boolean cacheWillBeDrawn = v.willNotCacheDrawing();
		v.setWillNotCacheDrawing(false);

		int color = v.getDrawingCacheBackgroundColor();
		v.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			v.destroyDrawingCache();
		}
		v.buildDrawingCache();
		Bitmap cacheBmp = v.getDrawingCache();
		if (cacheBmp == null) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(cacheBmp);

		v.destroyDrawingCache();
		v.setWillNotCacheDrawing(cacheWillBeDrawn);
		v.setDrawingCacheBackgroundColor(color);
		return bmp;
	}
	
	/**
	 * Memory is released only when the activity is finishing, so bitmaps survive while it sits
	 * behind the gallery or editor.
	 */
	@Override
	protected void onStop() {
        if(this.isFinishing()){
        	stopSelf();
        }
		super.onStop();
	}
	/**
	 * Recycles the source bitmap and lets EraserView release its own resources; memoryClean makes
	 * repeated calls do nothing.
	 */
	protected void stopSelf() {
		if(!memoryClean){
			
			if(startBitmap != null) {
				startBitmap.recycle();
				startBitmap = null;
				startBitmap = null;
			}
			
			if(eraserView != null)
				eraserView.onStop();
			memoryClean = true;
		}
	}
    /**
     * Forwards the lifecycle to the AdView: resume after super here, pause before super in
     * onPause, destroy before super in onDestroy.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// calling onResume on AdView
		if (admobView !=null)
			admobView.resume();
    } 

    @Override
    protected void onPause()
    {
		if (admobView !=null)
			admobView.pause();
    	super.onPause();
    } 
    
    @Override
    protected void onDestroy()
    {
    	if(admobView != null)
    		admobView.destroy();
    	super.onDestroy();
    }   
}
