/*
 * A full-screen picker dialog shows a grid of choices for one editor tool, chosen by the type
 * code, and applies the tapped choice straight to the editor activity and to shared static
 * settings. The constructor only stores its arguments. onCreate wires the views and the adapter's
 * click callback. Grid content is loaded by InitTask the first time the window gets focus and
 * again whenever the palette/pattern tab changes. InitTask builds the item list and thumbnails off
 * the UI thread, may insert full-row native ad items, then hands both to the adapter. Pattern
 * frames open a second FRAME2 dialog that holds a reference to this one, and dismiss recycles
 * thumbnails and reports back through DialogInterface.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.ColorSplashActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.EraserEditorActivity;
import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.PipEditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.DialogAdapter;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CustomDialog extends Dialog {
	Activity mContext;
	RecyclerView gridDialog;
	DialogAdapter adapter;
	int type;
	EditorActivity editorActivity;
	Handler handler;
	public ImageView progressBar;
	boolean isFirstLoad;
	public ArrayList<Integer> resources;
	public ArrayList<String> names;
	CustomDialog parentDialog;
	CustomDialog thisDialog;
	LinearLayout bottomContainer;
	LinearLayout paletteLayout;
	LinearLayout patternLayout;
	ImageView paletteButton;
	ImageView patternButton;
	ImageView backButton;
	ImageView cancelButton;
	RelativeLayout head;
	/**
	 * True while the solid-colour palette tab is active and false for the texture tab; it decides
	 * which list doInBackground requests and how a FRAME2 click is applied.
	 */
	boolean isPalleteSelected;
	/**
	 * Static, so every open dialog shares it; a nested dialog overwrites it, which is why the
	 * nested dialog's dismiss callback sets it back for the parent's type. Ad spacing in
	 * doInBackground also reads it.
	 */
	public static int numOfColumns = 4;
    GridLayoutManager mGridLayoutManager;
	/**
	 * Passed unchanged to the item source and to any nested dialog; -1 when not given.
	 */
	int categoryID = -1;

	/**
	 * Set for the nested FRAME2 dialog so that init shows the palette/pattern bar; init clears it
	 * after use.
	 */
	boolean enableBottomButtons;
	DialogInterface mDialogInterface;
	/**
	 * Only used in FRAME2 dialogs, where setSelectedFrame must run before any grid click, since
	 * the click handler writes the colour or texture into it.
	 */
	Frame selectedFrame;

	/**
	 * The DialogInterface must be non-null, because dismiss calls it unconditionally. No views are
	 * touched here; they exist only after onCreate.
	 */
	public CustomDialog(final Activity context, final EditorActivity editorActivity, int type, boolean enableBottomButtons, DialogInterface thisInterface, int categoryID) {
		super(context, R.style.Dialog);
		this.categoryID = categoryID;

		// Marks a picker as open for the rest of the app; dismiss clears it.
		TelmeLix.isDialogUp = true;
		mContext = context;
		this.editorActivity = editorActivity;
		this.type = type;
		isFirstLoad = true;
		this.enableBottomButtons = enableBottomButtons;
		parentDialog = null;
		thisDialog = this;
		selectedFrame = null;
		// Reopens on whichever tab, palette or texture, the last FRAME2 choice used.
		isPalleteSelected = !TelmeLix.IS_TEXTURE_SELECT;
		mDialogInterface = thisInterface;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_dialog);
		progressBar = (ImageView) findViewById(R.id.progressBar);
		// init needs the content view set first, because it looks up every child view by id.
		init();
		darkSoftKey();
	}

	/**
	 * Low-profile mode dims the system bars while the dialog is shown.
	 */
	public void darkSoftKey() {
		View decorView = getWindow().getDecorView();
		int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
		decorView.setSystemUiVisibility(uiOptions);
	}

	/**
	 * The header and tab bar only have sizes once the window is laid out, so the grid spacing and
	 * the first load wait for the first focus event. isFirstLoad keeps both from repeating on
	 * later focus changes.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (isFirstLoad) {
			if(head != null) {
				// The top margin is 9.2% of the header height, so a 500 px header gives (int)46.0
				// = 46 px; the bottom margin leaves room for the tab bar.
				int margins = (int) (head.getHeight() * 0.092f);
				RelativeLayout.LayoutParams RLP  = (RelativeLayout.LayoutParams) gridDialog.getLayoutParams();
				RLP.setMargins(0, margins, 0, paletteLayout.getHeight());
			} else {
				gridDialog.setPadding(0, 0, 0, paletteLayout.getHeight());
			}

			new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			isFirstLoad = false;
		}

		super.onWindowFocusChanged(hasFocus);

	}
	/**
	 * Native ad items take a whole row (the full span count) and every other item takes one cell.
	 * The size check keeps positions past the end of the data list from being looked up.
	 */
	private void setSpanSizeLookup() {
		if(mGridLayoutManager != null)
			mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				if(position < adapter.getData().size() && adapter.getData().get(position) instanceof AdapterWithNative.NativeAdItem) {
					return mGridLayoutManager.getSpanCount();
				} else {
					return 1;
				}
			}
		});
	}

    private boolean checkIfElementIsNative(int position, int succeeding) {
        int readyArrayPosition = position + 1;
        return readyArrayPosition % (succeeding + 1) == 0;
    }

	/**
	 * The column count depends on the type: colour grids and FRAME2 use 6 columns, everything else
	 * uses 4. numOfColumns is kept equal to the span count because ad placement reads it. The
	 * adapter starts empty and InitTask fills it.
	 */
	private void init() {
		handler = new Handler();
		gridDialog = (RecyclerView) findViewById(R.id.dialogGridView);

		if (type == TelmeLix.BACKGROUND || type == TelmeLix.COLOR || type == TelmeLix.DRAW_COLOR || type == TelmeLix.FRAME2) {
			mGridLayoutManager = new GridLayoutManager(getContext(), 6);
			setSpanSizeLookup();
			gridDialog.setLayoutManager(mGridLayoutManager);
			numOfColumns = 6;
		} else {
			mGridLayoutManager = new GridLayoutManager(getContext(), 4);
			setSpanSizeLookup();
			gridDialog.setLayoutManager(mGridLayoutManager);
			numOfColumns = 4;
		}

		adapter = new DialogAdapter(mContext, type, false, new ArrayList<Object>(), new DialogAdapter.CustomDialogInterface() {
			@Override
			public boolean onDialogClick(CustomGridInfo customGridInfo, int currentSelectedPosition) {
				// Stored in a static, so the last tapped position is shared by all instances.
				lastPosition = currentSelectedPosition;
				if (type == TelmeLix.BACKGROUND) {
					editorActivity.centerContainer.setBackgroundColor(customGridInfo.color);
					editorActivity.isBackgroundChanged = true;
					TelmeLix.CURRENT_BACKGROUND = customGridInfo.color;
					// The colour is saved as its decimal string under a preference key so that it
					// outlives the session.
					PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey", String.valueOf(TelmeLix.CURRENT_BACKGROUND));
					if(Constants.getInstance(mContext).isBlender() && editorActivity instanceof BlenderEditorActivity){
						((BlenderEditorActivity)editorActivity).blenderController.blenderMasks.changeMask(-1, ((BlenderEditorActivity)editorActivity).blenderController.currentScaleBlender);
						((BlenderEditorActivity)editorActivity).blender2.setFinalMask(((BlenderEditorActivity)editorActivity).blenderController.changeBlender(-1, -1));
						((BlenderEditorActivity)editorActivity).blender2.invalidate();
						((BlenderEditorActivity)editorActivity).mask.setOnTouchListener(((BlenderEditorActivity)editorActivity).blenderController.onTouchListener);
					}
				} else if (type == TelmeLix.ASPECT) {
					editorActivity.setAspectRation(customGridInfo.value);
					TelmeLix.CURRENT_ASPECT = customGridInfo.value;
					// The value has the form "w:h", so "4:3" gives icon_aspect_4_3_small.
					// getIdentifier returns 0 when no such drawable exists, and then the name
					// without _small is tried.
					String[] aspects = customGridInfo.value.split(":");
					int drawable = mContext.getResources().getIdentifier("icon_aspect_" + aspects[0] + "_" + aspects[1] + "_small", "drawable", mContext.getPackageName());
					if (drawable == 0) {
						drawable = mContext.getResources().getIdentifier("icon_aspect_" + aspects[0] + "_" + aspects[1], "drawable", mContext.getPackageName());
					}
					editorActivity.currentImage.setImageResource(drawable);
				} else if(type == TelmeLix.BLENDER_CHOSE) {
					TelmeLix.PREVIOUS_BLENDER = TelmeLix.CURRENT_BLENDER;
					((BlenderEditorActivity)editorActivity).blenderController.changeBlenderMask(customGridInfo.redniBroj - 1);
					TelmeLix.CURRENT_BLENDER = customGridInfo.resourceName;
				} else if(type == TelmeLix.MIRROR_CHOSE) {
					TelmeLix.PREVIOUS_MIRROR = TelmeLix.CURRENT_MIRROR;
					TelmeLix.CURRENT_MIRROR = customGridInfo.redniBroj;
					((MirrorEditorActivity)editorActivity).changeMirror();
				} else if(type == TelmeLix.PIP_CHOSE) {
					TelmeLix.CURRENT_PIP = customGridInfo.redniBroj;
					((PipEditorActivity)editorActivity).changePip();
				}
				else if (type == TelmeLix.FILTER) {
					// Filter items carry their filter object in objectValue. The position is
					// passed on so the adapter can mark it the next time it opens.
					GPUImageFilter filter = (GPUImageFilter) (customGridInfo.objectValue);
					editorActivity.setImageWithFilter(mContext, filter, currentSelectedPosition);
					editorActivity.workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
				} else if (type == TelmeLix.ADD) {
					// A decoded drawable may be immutable, so a mutable copy goes to the editor
					// and the decoded original is recycled.
					int resource = mContext.getResources().getIdentifier(customGridInfo.resourceName, "drawable", mContext.getPackageName());
					Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), resource);
					Bitmap bm = b.copy(b.getConfig(), true);
					editorActivity.addSticker(bm, customGridInfo.resourceName);
					TelmeLix.CURRENT_STICKER = customGridInfo.resourceName;
					b.recycle();
				} else if (type == TelmeLix.EDIT) {
					int resource = mContext.getResources().getIdentifier(customGridInfo.resourceName, "drawable", mContext.getPackageName());
					Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), resource);
					Bitmap bm = b.copy(b.getConfig(), true);
					editorActivity.changeLastSticker(bm, customGridInfo.resourceName);
					TelmeLix.CURRENT_STICKER = customGridInfo.resourceName;

					b.recycle();
				} else if (type == TelmeLix.BRUSH) {
					// value holds the stroke width as text; a value that isn't an integer throws
					// NumberFormatException here.
					TelmeLix.CURRENT_BRUSH_STROKE = Integer.parseInt(customGridInfo.value);
					// Highlights footer button 1 (drawing) and clears button 3, so the footer
					// matches the draw mode set below.
					editorActivity.getImageViewByNumber(3, false).setBackgroundColor
							(Color.TRANSPARENT);
					editorActivity.getImageViewByNumber(1, false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));
					editorActivity.workArea.setDraw();
				} else if (type == TelmeLix.ERASE) {
					TelmeLix.CURRENT_ERASE_STROKE = Integer.parseInt(customGridInfo.value);
					editorActivity.workArea.setErase();
				} else if (type == TelmeLix.SPLASH_DRAW) {
					TelmeLix.CURRENT_BRUSH_STROKE = Integer.parseInt(customGridInfo.value);
				} else if (type == TelmeLix.SPLASH_ERASE) {
					TelmeLix.CURRENT_ERASE_STROKE = Integer.parseInt(customGridInfo.value);
				} else if (type == TelmeLix.DRAW_COLOR) {
					TelmeLix.CURRENT_DRAW_COLOR = customGridInfo.color;
					TelmeLix.SELECTED_DRAW_COLOR = customGridInfo.color;
					editorActivity.getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
					editorActivity.getImageViewByNumber(1, false).setBackgroundResource(mContext.getResources().getIdentifier("sub_footer_btn_selected", "drawable", mContext.getPackageName()));

					// Builds the tool icon for the chosen colour. A 120x120 solid square is scaled
					// to the mask size and drawn with SRC_IN, so it shows only where the mask is
					// opaque. The picker outline is then drawn with DST_OVER, so it sits behind
					// the coloured area.
					int color = customGridInfo.color;
					int size = 120;
					Bitmap colorBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
					colorBitmap.eraseColor(color);
					Bitmap mask = BitmapFactory.decodeResource(mContext.getResources(),
							mContext.getResources().getIdentifier("icon_pick_color_mask", "drawable", mContext.getPackageName()));

					Bitmap tempBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
					Canvas tempCanvas = new Canvas(tempBitmap);

					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					paint.setDither(false);
					tempCanvas.drawBitmap(mask, new Matrix(), paint);

					Matrix scaleMatrix = new Matrix();
					// For example, a 60x60 mask gives a scale of 60/120 = 0.5 on both axes, so the
					// square exactly covers the mask.
					float scaleX = (float) mask.getWidth() / (float) colorBitmap.getWidth();
					float scaleY = (float) mask.getHeight() / (float) colorBitmap.getHeight();
					scaleMatrix.postScale(scaleX, scaleY);
					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
					tempCanvas.drawBitmap(colorBitmap, scaleMatrix, paint);

					paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));

					Bitmap pickerColor = BitmapFactory.decodeResource(mContext.getResources(), mContext.getResources().getIdentifier("icon_pick_color", "drawable", mContext.getPackageName()));
					tempCanvas.drawBitmap(pickerColor, new Matrix(), paint);
					editorActivity.toolOption2.setImageBitmap(tempBitmap);
					editorActivity.workArea.setDraw();

					// The composed tempBitmap is now shown by the tool button, so only the two
					// helper bitmaps are released.
					if (colorBitmap != null) {
						colorBitmap.recycle();
					}
					if (mask != null) {
						mask.recycle();
					}
				} else if (type == TelmeLix.FRAME) {
					TelmeLix.SELECTED_FRAME_RESOURCE = customGridInfo.resource;
					// The no_frame item clears the frame, pattern colour and texture settings,
					// removes the frame and closes at once.
					if(customGridInfo.resource == mContext.getResources().getIdentifier("no_frame", "drawable", mContext.getPackageName())) {
						TelmeLix.CURRENT_FRAME_RESOURCE = -1;
						TelmeLix.CURRENT_FRAME2_COLOR= -1;
						TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
						editorActivity.workArea.removeFrame();
						dismiss();
						return true;
					}
					// Pattern frames open a nested FRAME2 dialog to choose a colour or texture.
					// The isDialogFrameUp flag stops a second nested dialog from opening until
					// dismiss resets it.
					if (customGridInfo.value != null && customGridInfo.value.contains("frame_pattern_") && !TelmeLix.isDialogFrameUp) {
						TelmeLix.isDialogFrameUp = true;
						int currentRedniBroj = customGridInfo.redniBroj;
						// The character after the icon prefix, the current aspect and the item
						// number give the full-size drawable name. For example, an
						// icon_frame_pattern_3 value with aspect 4:3 and number 2 gives
						// frame_pattern_3_4_3_2.
						String code = customGridInfo.value.replace("icon_frame_pattern_", "");
						code = code.substring(0, 1);
						String zamena = "frame_pattern_" + code + "_" + TelmeLix.CURRENT_ASPECT.split(":")[0] + "_" + TelmeLix.CURRENT_ASPECT.split(":")[1] + "_" + currentRedniBroj;
						int currentResource = mContext.getResources().getIdentifier(zamena, "drawable", mContext.getPackageName());
						final Frame frame = TelmeLix.lastSelectedFrame = new Frame(currentResource, customGridInfo.value, "frame_pattern_" + code + "_", TelmeLix.CURRENT_ASPECT, customGridInfo.redniBroj, false, 0, 0);
						CustomDialog dialog = new CustomDialog(editorActivity, editorActivity, TelmeLix.FRAME2, true, new DialogInterface() {
							@Override
							public boolean onDismiss() {
								// This runs in the parent dialog's scope, so type and adapter here
								// are the parent's. Its column count, overwritten by the nested
								// dialog, is restored before the grid redraws.
								if (adapter != null) {
										if (type == TelmeLix.BACKGROUND || type == TelmeLix.COLOR || type == TelmeLix.DRAW_COLOR || type == TelmeLix.FRAME2) {
											numOfColumns = 6;
										}  else {
											numOfColumns = 4;
										}
									adapter.notifyDataSetChanged();
								}

								return false;
							}
						}, categoryID);
						// The nested dialog dismisses this one after a successful choice, so the
						// parent reference must be set before show.
						dialog.setParentDialog(thisDialog);

						dialog.setSelectedFrame(frame);
						dialog.show();
						dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
						dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
						// Returning here skips the final dismiss, which leaves this dialog open
						// beneath the nested one.
						return true;
					} else {
						// Default frames apply directly with the same naming scheme, and any
						// pattern colour or texture is cleared. For example, an
						// icon_frame_default_1 value with aspect 1:1 and number 5 gives
						// frame_default_1_1_1_5.
						TelmeLix.CURRENT_FRAME_RESOURCE = customGridInfo.resource;
						WorkAreaView.lookAtLastValues = false;
						String code = customGridInfo.value.replace("icon_frame_default_", "");
						code = code.substring(0, 1);
						int currentRedniBroj = customGridInfo.redniBroj;
						String zamena = "frame_default_" + code + "_" + TelmeLix.CURRENT_ASPECT.split(":")[0] + "_" + TelmeLix.CURRENT_ASPECT.split(":")[1] + "_" + currentRedniBroj;
						int currentResource = mContext.getResources().getIdentifier(zamena, "drawable", mContext.getPackageName());
						Frame frame = new Frame(currentResource, customGridInfo.value, "frame_default_" + code + "_", TelmeLix.CURRENT_ASPECT, customGridInfo.redniBroj, false, 0, 0);
						editorActivity.workArea.addFrame(frame);
						TelmeLix.CURRENT_FRAME2_COLOR= -1;
						TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
					}
				} else if(type == TelmeLix.FRAME2) {
					// The grid is hidden while InitTask reloads after a tab switch, so clicks
					// during that time are ignored.
					if(gridDialog.getVisibility() == View.GONE) {
						return false;
					}
					// The frame picked in the parent dialog is committed only now, once a colour
					// or texture has been chosen.
					TelmeLix.CURRENT_FRAME_RESOURCE = TelmeLix.SELECTED_FRAME_RESOURCE;
					TelmeLix.CURRENT_FRAME2_RESOURCE = customGridInfo.resource;
					WorkAreaView.lookAtLastValues = false;

					selectedFrame.setIsPatern(true);

					if (isPalleteSelected) {
						selectedFrame.setColor(customGridInfo.color);
						selectedFrame.setTextureResource(0);
						TelmeLix.CURRENT_FRAME2_COLOR = customGridInfo.color;
						TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
						TelmeLix.IS_TEXTURE_SELECT = false;
					} else {
						selectedFrame.setTextureResource(customGridInfo.resource);
						TelmeLix.CURRENT_FRAME2_TEXTURE_RESOURCE = customGridInfo.resource;
						TelmeLix.CURRENT_FRAME2_COLOR= -1;
						TelmeLix.IS_TEXTURE_SELECT = true;
					}
					editorActivity.workArea.addFrame(selectedFrame);
					 // Closes the parent FRAME dialog; the dismiss below then closes this one.
					 parentDialog.dismiss();
				}
				dismiss();

				return true;
			}
		}, new AdapterWithNative.NativeAdSettings(), false);
		gridDialog.setAdapter(adapter);
		head = (RelativeLayout) findViewById(R.id.head);
		bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
		paletteLayout = (LinearLayout) findViewById(R.id.palleteLayout);
		paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left",
				"drawable", mContext.getPackageName()));
		patternLayout = (LinearLayout) findViewById(R.id.patternLayout);
		patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right",
				"drawable", mContext.getPackageName()));
		paletteButton = (ImageView) findViewById(R.id.palleteButton);
		paletteButton.setBackgroundResource(mContext.getResources().getIdentifier("text_color_tab",
				"drawable", mContext.getPackageName()));
		paletteLayout.setOnClickListener(buttonClickListener);
		patternButton = (ImageView) findViewById(R.id.patternButton);
		patternButton.setBackgroundResource(mContext.getResources().getIdentifier("pattern_tab",
				"drawable", mContext.getPackageName()));
		patternLayout.setOnClickListener(buttonClickListener);
		backButton = (ImageView) findViewById(R.id.backButton);
		backButton.setOnClickListener(buttonClickListener);
		cancelButton = (ImageView) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(buttonClickListener);

		// Only nested FRAME2 dialogs show the tab bar, and only when at least one frame_texture_
		// drawable exists. The active tab gets a transparent background while the other tab shows
		// its button drawable.
		if(enableBottomButtons) {
			listRaw("frame_texture_");
			if(resources.size() == 0) {
				bottomContainer.setVisibility(View.GONE);
			} else {
				if (isPalleteSelected) {
					paletteLayout.setBackgroundColor(Color.TRANSPARENT);
					patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right",
							"drawable", mContext.getPackageName()));
				}
				else{
					patternLayout.setBackgroundColor(Color.TRANSPARENT);
					paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left",
							"drawable", mContext.getPackageName()));
				}
				bottomContainer.setVisibility(View.VISIBLE);
				paletteButton.setVisibility(View.VISIBLE);
				patternButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.VISIBLE);
				enableBottomButtons = false;
			}
			enableBottomButtons = false;
		}
	}

	/**
	 * Scans the generated drawable ids by reflection and fills names and resources as parallel
	 * lists, in field order, with every drawable whose name starts with pattern. Each call
	 * replaces both lists, and when nothing matches they are left empty rather than null.
	 */
	public void listRaw(String pattern) {
		Field[] fields = R.drawable.class.getFields();
		resources = new ArrayList<>();
		names = new ArrayList<>();
		for(Field field : fields) {
			if(field.getName().startsWith(pattern)) {
				String name = field.getName();
				fields[0].getGenericType().toString();
				int resource = mContext.getResources().getIdentifier(name, "drawable", mContext.getPackageName());
				names.add(name);
				resources.add(resource);
			}
		}
	}

	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// inNewThread guards the tab switches so a reload never starts while another is
			// running. The grid stays hidden until the new data arrives.
			if(v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
				dismiss();
			} else if(v.getId() == R.id.palleteLayout) {
				if(!inNewThread) {
					gridDialog.setVisibility(View.GONE);
					paletteLayout.setBackgroundColor(Color.TRANSPARENT);
					patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
					isPalleteSelected = true;
					new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			} else if(v.getId() == R.id.patternLayout) {
				if(!inNewThread) {
					gridDialog.setVisibility(View.GONE);
					patternLayout.setBackgroundColor(Color.TRANSPARENT);
					paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
					isPalleteSelected = false;
					new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	};

	public void setParentDialog(CustomDialog parent) {
		parentDialog = parent;
	}

	/**
	 * A null frame is replaced with a default one. The name is rebuilt from the prefix, the
	 * current aspect and the item number, so prefix frame_pattern_3_, aspect 16:9 and number 4
	 * give frame_pattern_3_16_9_4.
	 */
	public void setSelectedFrame(Frame frm) {
		if(frm == null) {
			frm = new Frame();
		}
		selectedFrame = frm;
		selectedFrame.setAspect(TelmeLix.CURRENT_ASPECT != null ? TelmeLix.CURRENT_ASPECT : "1:1");
		selectedFrame.setName(selectedFrame.getPrefix() + TelmeLix.CURRENT_ASPECT.split(":")[0] + "_" + TelmeLix.CURRENT_ASPECT.split(":")[1] + "_" + selectedFrame.getRedniBroj());
	}

	static int lastPosition = -1;

	/**
	 * The open-dialog flags are cleared first. In sticker mode with no stickers left, the editor
	 * that matches the current mode repopulates its view.
	 */
	@Override
	public void dismiss() {
		TelmeLix.isDialogUp = false;
		TelmeLix.isDialogFrameUp = false;
		if (EditorActivity.currentMainType == TelmeLix.STICKERS && TelmeLix.NUM_OF_STICKERS == 0 && editorActivity != null) {
			if (Constants.getInstance(mContext).isBlender() && editorActivity instanceof BlenderEditorActivity) {
				((BlenderEditorActivity) editorActivity).populateBlender();
			} else if (Constants.getInstance(mContext).isMirror() && editorActivity instanceof MirrorEditorActivity) {
				((MirrorEditorActivity) editorActivity).populateMirror();
			} else if (Constants.getInstance(mContext).isPip() && editorActivity instanceof PipEditorActivity) {
				((PipEditorActivity) editorActivity).populatePip();
			} else if(Constants.getInstance(mContext).isSplash() && editorActivity instanceof ColorSplashActivity) {
				((ColorSplashActivity) editorActivity).populateSplash();
			} else if ( TelmeLix.NUM_OF_STICKERS == 0){
				editorActivity.solveMissingStickersTextOrPhotos();
			}
		}
		// The adapter is detached before its thumbnails are recycled, so the grid no longer draws
		// them. Each slot is set to null so that no bitmap is recycled twice.
		gridDialog.setAdapter(null);
		if(adapter.bitmapArray != null) {
			for (int i = 0; i < adapter.bitmapArray.size(); i++) {
				if (adapter.bitmapArray.get(i) != null) {
					adapter.bitmapArray.get(i).recycle();
					adapter.bitmapArray.set(i, null);
				}
			}
		}
		if(adapter != null)
			adapter.clear();

		// Restores the footer highlight and the work-area mode for the draw and erase tools:
		// button 3 for erasing and button 1 for drawing, whichever mode the work area was last in.
		if ((type == TelmeLix.ERASE || type == TelmeLix.BRUSH)) {
			if (editorActivity.workArea.eraser  ) {
				editorActivity.workArea.setErase();
				editorActivity.getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
				editorActivity.getImageViewByNumber(3, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
			}else{
				editorActivity.workArea.setDraw();
				editorActivity.getImageViewByNumber(1, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
				editorActivity.getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
			}
		}
		if( Constants.getInstance(getContext()).isPip() && editorActivity.currentMainType == TelmeLix.DRAW ) {
			if (editorActivity.workArea.eraser  ) {
				editorActivity.workArea.setErase();
				editorActivity.getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
				editorActivity.getImageViewByNumber(3, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
			} else {
				editorActivity.workArea.setDraw();
				editorActivity.getImageViewByNumber(1, false).setBackgroundResource(getContext().getResources().getIdentifier("sub_footer_btn_selected", "drawable", getContext().getPackageName()));
				editorActivity.getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
			}
		}

        // The caller's callback runs only after the window has been dismissed.
        super.dismiss();
		mDialogInterface.onDismiss();
	}

	/**
	 * True from onPreExecute until a successful onPostExecute; tab clicks are ignored in between.
	 */
	public boolean inNewThread = false;
	/**
	 * Runs on the shared thread pool. The UI-thread steps prepare the grid and the spinner,
	 * doInBackground builds the items and thumbnails, and onPostExecute either swaps them into the
	 * adapter or closes the dialog.
	 */
	public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
		GPUImage gpuImage;
		ArrayList<Object> data = new ArrayList<>();
		ArrayList<Bitmap> bitmaps;
		Bitmap scaledBitmap;

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			inNewThread = true;
			progressBar.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
			// The rotating spinner repeats up to 200 times.
			animation.setRepeatCount(200);
			progressBar.startAnimation(animation);

			// Reads the filter already applied to the current image, by editor mode, so the
			// adapter can mark it. Any exception, such as having no selected image, is printed and
			// leaves the previous value in place.
			try {
				if (Constants.getInstance(mContext).isFreeEdit()) {
					adapter.filterPosition = EditorActivity.workArea.getSelectedImage().filterPosition;
				} else if (Constants.getInstance(mContext).isCollage()) {
					adapter.filterPosition = ((CollageEditorActivity)editorActivity).currCollage.getSelectedImage().filterPosition;
				} else if(Constants.getInstance(mContext).isBackgroundEraser()) {
					adapter.filterPosition = ((EraserEditorActivity)editorActivity).eraserArea.getSelectedImage().filterPosition;
				} else if(Constants.getInstance(mContext).isPip()) {
					if(EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND) {
						adapter.filterPosition = ((PipEditorActivity)editorActivity).backgroundPip.getLastImage().filterPosition;
					} else {
						adapter.filterPosition = ((PipEditorActivity)editorActivity).pip.getLastImage().filterPosition;
					}
				} else if(Constants.getInstance(mContext).isMirror()) {
					adapter.filterPosition = MirrorEditorActivity.MIRROR_FILTER_POSITION;
				} else if(Constants.getInstance(mContext).isSplash()) {
					adapter.filterPosition = ColorSplashActivity.SPLASH_FILTER_POSITION;
				} else if(Constants.getInstance(mContext).isBlender()) {
					if(BlenderEditorActivity.WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_FIRST_IMAGE) {
						adapter.filterPosition = BlenderEditorActivity.filterPositionFirst;
					} else {
						adapter.filterPosition = BlenderEditorActivity.filterPositionSecond;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// FRAME2 changes its layout per tab: 6 columns for colours and 4 for textures.
			// numOfColumns follows along, since ad spacing reads it.
			if(type == TelmeLix.FRAME2) {
				if(!isPalleteSelected) {
					mGridLayoutManager = new GridLayoutManager(getContext(), 4);
					setSpanSizeLookup();
					gridDialog.setLayoutManager(mGridLayoutManager);
					numOfColumns = 4;
				} else {
					mGridLayoutManager = new GridLayoutManager(getContext(), 6);
					setSpanSizeLookup();
					gridDialog.setLayoutManager(mGridLayoutManager);
					numOfColumns = 6;
				}
			}

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Boolean... booleans) {
			// Fetches the items for this type, tab and category, replacing anything left from a
			// previous load.
			Resources res = new Resources();
			if(data != null) {
				data.clear();
				data.addAll(res.getSourcePhotos(type, mContext, isPalleteSelected, categoryID));
			}

			// Thumbnails are rendered from a roughly 100x100 copy of the selected photo, rotated
			// according to its EXIF data. Face-swap and eraser modes replace it with their own
			// result image below.
			if (TelmeLix.selectedPath != null && !TelmeLix.selectedPath.equals("")) {
				scaledBitmap = ImageHelper.decodeSampledBitmapFromResource(TelmeLix.selectedPath, 100, 100);
				scaledBitmap = ExifUtil.rotateBitmap(getContext(), TelmeLix.selectedPath, scaledBitmap);
			}

			if (Constants.getInstance(getContext()).isFaceSwap()) {
				if (TelmeLix.IS_IMG_FROM_SWAP) {
					// The flag is cleared after one use, so the swapped image is taken for this
					// load only.
					Bitmap bitmap = FaceSwap.getInstance().finalImage.copy(FaceSwap.getInstance().finalImage.getConfig(), true);
					scaledBitmap = getResizedBitmap(bitmap, 100, 100);
					TelmeLix.IS_IMG_FROM_SWAP = false;
				}
			}
			if(Constants.getInstance(getContext()).isBackgroundEraser()) {
				if(EraserController.CURRENT_SELECTED == 1) {
					Bitmap bitmap = EraserController.getMyInstance().erasedImage.copy(EraserController.getMyInstance().erasedImage.getConfig(), true);
					scaledBitmap = getResizedBitmap(bitmap, 100, 100);
				} else if(type == TelmeLix.FILTER) {
					if(EraserController.CURRENT_SELECTED == 0 && EraserController.CURRENT_BGD_SELECTED == 3) {
						scaledBitmap = ImageHelper.decodeSampledBitmapFromResource(TelmeLix.allPaths[0], 100, 100);
					} else {
						// In eraser mode, a FILTER grid loads only in the one state that has a
						// usable source image; false makes onPostExecute dismiss the dialog.
						return false;
					}
				}
			}

			gpuImage = new GPUImage(mContext);
			gpuImage.setImage(scaledBitmap);

			// Only CustomGridInfo entries get thumbnails; other objects in data are skipped.
			ArrayList<CustomGridInfo> customGridInfoArrayList = new ArrayList<>();
			for(int i = 0; i < data.size(); i++){
				if(data.get(i) instanceof CustomGridInfo)
					customGridInfoArrayList.add((CustomGridInfo)data.get(i));
			}
			bitmaps = res.populateBitmapArrayByTypeForAdapter(customGridInfoArrayList, type, gpuImage);

            try {
            	if (mContext.getResources().getBoolean(R.bool.nativPopUp)) {
					// Native ads go after the first two rows, then every nthTileDistance rows
					int initialAddPosition = numOfColumns * 2;
					int nthTileDistance =  numOfColumns == 6 ? 8 : 6;
					ArrayList<Integer> adPositions = new ArrayList<>();
					if(initialAddPosition < data.size()) {
						adPositions.add(initialAddPosition);
					}
					// Positions are counted on the list before any insertion and inserted in
					// ascending order, so each insert shifts the later items by one. With 4
					// columns the first ad goes at 8, then one every 4*6+1 = 25 items counted from
					// index 9, giving 33, 58 and so on. With 6 columns the first goes at 12, then
					// one every 6*8+1 = 49, giving 61 and 110. A list shorter than the first
					// position gets no ads.
					for (int i = initialAddPosition + 1, count = 1; i < data.size(); i++, count++) {
						if (count % (numOfColumns * nthTileDistance + 1) == 0) {
							adPositions.add(i);
						}
					}

					for(int i = 0; i < adPositions.size(); i++) {
						data.add(adPositions.get(i), new AdapterWithNative.NativeAdItem());
					}

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// false comes only from the eraser-mode check; dismissing then also recycles any
			// earlier thumbnails.
			if(!result) {
				dismiss();
			} else {
				progressBar.setVisibility(View.GONE);
				progressBar.clearAnimation();
				// The preview was only needed to render the thumbnails, which are finished by now.
				if(scaledBitmap != null) {
					scaledBitmap.recycle();
				}
				scaledBitmap = null;
				gridDialog.setVisibility(View.VISIBLE);
				adapter.myType = type;
				adapter.isPalleteSelected = isPalleteSelected;
				// The old thumbnails are released before the new list replaces them.
				adapter.clearBitmapArray();
				adapter.bitmapArray = bitmaps;
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				inNewThread = false;
			}
		}

		@Override
		protected void onCancelled() {
			progressBar.setVisibility(View.GONE);

		}

		/**
		 * Scales to exactly newWidth by newHeight, ignoring the aspect ratio; a 400x200 input
		 * gives factors 0.25 and 0.5 for a 100x100 result. The input is recycled, so callers must
		 * not use it afterwards.
		 */
		public Bitmap getResizedBitmap(Bitmap b, int newWidth, int newHeight) {
			int width = b.getWidth();
			int height = b.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, false);
			b.recycle();
			return resizedBitmap;
		}
	}

	/**
	 * Callback run after a dialog closes; the return value is not read here.
	 */
	public interface DialogInterface {
		boolean onDismiss();
	}
}
