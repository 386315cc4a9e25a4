/*
 * Shows a dialog where the user picks a background: either a solid color from the palette tab or a
 * texture from the pattern tab. The constructor chooses the starting tab, onCreate builds the
 * views through init(), and the first window focus change sizes the grid and starts an InitTask;
 * each tab switch starts another. InitTask gets the items from Resources, decodes pattern bitmaps,
 * may insert native ad rows, and hands everything to the adapter on the main thread. A tap on a
 * grid item applies the choice to the editor activity and TelmeLix statics, or to EraserController
 * statics when no editor activity was given, then closes the dialog. dismiss recycles the adapter
 * bitmaps and then calls the caller's DialogInterface.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.CollageEditorActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.CollageDialogAdapter;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CollageBackgroundDialog extends Dialog {
    private ImageView backButton, cancelButton;
    private LinearLayout bottomContainer;
    private LinearLayout paletteLayout, patternLayout;
    private RelativeLayout head;
    private ImageView paletteButton, patternButton;
    private int type;
    private RecyclerView gridDialog;
    private boolean isFirstLoad = true;
    private boolean isPalleteSelected;
    private boolean enableBottomButtons = true;
    public ArrayList<Integer> resources;
    public ArrayList<String> names;
    GridLayoutManager mGridLayoutManager;
    private Activity mContext;
    ArrayList<Bitmap> bitmaps;
    public boolean isSelected = false;
    private DialogInterface mDialogInterface;
    private CollageDialogAdapter adapter;
    private EditorActivity editorActivity;
    /**
     * Handles a tap on a grid item. The branch depends on the tab active at tap time
     * (isPalleteSelected), and the choice is kept in static fields that other screens read. It
     * always dismisses and returns true.
     */
    CollageDialogAdapter.CollageDialogInterface mCollageDialogInterface = new CollageDialogAdapter.CollageDialogInterface() {
        @Override
        public boolean onCollageClick(CustomGridInfo customGridInfo, int position) {

            // Public flag the caller can read after dismissal to tell a real pick from a plain
            // close.
            isSelected = true;
            // Without an editor activity the pick goes to EraserController instead:
            // CURRENT_BGD_SELECTED 0 marks a color and 1 marks a texture, and the constructor
            // reads it back to reopen on the matching tab.
            if (isPalleteSelected) {
                if (editorActivity!=null) {
                    editorActivity.setBGColor(customGridInfo.color);
                    editorActivity.isBackgroundChanged = true;
                    TelmeLix.CURRENT_BACKGROUND = customGridInfo.color;
                    // The chosen color is also saved in preferences under "BackGroundkey" as its
                    // string form, so it outlives this dialog.
                    PreferencesManager.getInstance(getContext()).setStringValue("BackGroundkey", String.valueOf(TelmeLix.CURRENT_BACKGROUND));
                    if (editorActivity instanceof CollageEditorActivity) {
                        ((CollageEditorActivity) editorActivity).makeFrame();
                    }
                    // Clearing the texture flag records that a color, not a texture, is now the
                    // active background.
                    TelmeLix.IS_COLLAGE_TEXTURE_SELECT = false;
                }else{
                    //Editor Activity not being used
                    EraserController.CURRENT_BGD_SELECTED = 0;
                    EraserController.CURRENT_BACKGROUND = customGridInfo.color;
                }
            } else {
                if (editorActivity!=null) {
                    // A collage editor rebuilds its frame around the texture; any other editor
                    // applies it directly with setTexture.
                    if (editorActivity instanceof CollageEditorActivity) {
                        ((CollageEditorActivity) editorActivity).makeFrame(customGridInfo.resource);
                    } else {
                        editorActivity.setTexture(customGridInfo.resource);
                    }
                    TelmeLix.CURRENT_COLLAGE_TEXTURE = customGridInfo.resource;
                    TelmeLix.IS_COLLAGE_TEXTURE_SELECT = true;
                }else{
                    //Editor Activity not being used
                    EraserController.CURRENT_BGD_SELECTED = 1;
                    EraserController.CURRENT_ERASER_TEXTURE = customGridInfo.resource;
                }
            }
            // The overridden dismiss also frees the grid bitmaps and notifies the caller.
            dismiss();
            return true;
        }
    };
    /**
     * True while an InitTask runs; the tab listeners check it so that a second load cannot start
     * while one is still in progress.
     */
    public boolean inNewThread = false;

    public CollageBackgroundDialog(Activity context, EditorActivity editorActivity, int type,
                                   DialogInterface mDialogInterface) {
        // The global dialog flag is set here and cleared in dismiss.
        super(context, R.style.AppCombatDialog);
        TelmeLix.isDialogUp = true;
        this.mContext = context;
        this.editorActivity = editorActivity;
        this.type = type;
        this.isFirstLoad = true;
        this.enableBottomButtons = true;
        // With an editor activity the dialog always opens on the pattern tab; without one it opens
        // on the palette unless EraserController records that a texture (1) was last chosen.
        if(editorActivity!=null) {
            this.isPalleteSelected = false;
        }else{
           //Editor Activity not being used
            this.isPalleteSelected = EraserController.CURRENT_BGD_SELECTED == 1 ? false : true;
        }
        this.mDialogInterface = mDialogInterface;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_dialog);
        // Looked up before init because InitTask.onPreExecute shows and animates this view.
        progressBar = (ImageView) findViewById(R.id.progressBar);

        init();
        darkSoftKey();

    }

    /**
     * Requests low-profile system bars, so the navigation keys are dimmed while the dialog is
     * shown.
     */
    private void darkSoftKey(){
        if(getWindow()!=null){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // View sizes are only known once the window has focus, so the first focus change sizes the
        // grid and starts the first load; isFirstLoad stops later focus changes from reloading.
        if (isFirstLoad) {
            if(head!=null) {
                // The top margin is 9.2% of the header height, e.g. a 500 px header gives (int)
                // 46.0 = 46 px. The bottom margin equals the palette tab height, so the last rows
                // are not hidden behind the tab bar.
                int value = (int) (head.getHeight() * 0.092f);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridDialog.getLayoutParams();
                params.setMargins(0, value, 0, paletteLayout.getHeight());
            }else{
                // Without a header, bottom padding keeps the grid clear of the tab bar.
                gridDialog.setPadding(0,0,0, paletteLayout.getHeight());
            }
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            isFirstLoad = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Native ad items span the whole row and every other item takes one cell; the size check keeps
     * the lookup from reading past the adapter's data.
     */
    private void setSpanSizeLookup(){
        if(mGridLayoutManager!=null) {
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position < adapter.getData().size() && adapter.getData().get(position) instanceof AdapterWithNative.NativeAdItem) {
                        return mGridLayoutManager.getSpanCount(); //row full width
                    }
                    return 1;
                }
            });
        }
    }
    private boolean checkIfElementIsNative(int position, int period) {
        return (position + 1) % (period + 1) == 0;
    }

    private void init() {
        gridDialog = (RecyclerView) findViewById(R.id.dialogGridView);

        // Colors use 6 columns and patterns use 4. The count is copied into
        // CustomDialog.numOfColumns, which doInBackground reads to place the ads.
        if (isPalleteSelected) {
            mGridLayoutManager = new GridLayoutManager(getContext(), 6);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 6;
        } else {
            mGridLayoutManager = new GridLayoutManager(getContext(), 4);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 4;
        }

        // Native ad styling is taken from colors and booleans in the app's resources.
        AdapterWithNative.NativeAdSettings nativeAdSettings = new AdapterWithNative.NativeAdSettings();
        nativeAdSettings.setBgdColor(ContextCompat.getColor(mContext, R.color.nativePopUpBgdColor));
        nativeAdSettings.setTitleColor(ContextCompat.getColor(mContext, R.color.nativePopUpTitleColor));
        nativeAdSettings.setCtaTextColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaTextColor));
        nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaBgdColor));
        nativeAdSettings.setRadius(mContext.getResources().getBoolean(R.bool.nativePopUpCtaRadius));
        nativeAdSettings.setStroke(mContext.getResources().getBoolean(R.bool.nativePopUpCtaStroke));
        nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(mContext, R.color.nativePopUpCtaStrokeColor));

        // The adapter starts with an empty list; InitTask fills it once loading ends.
        adapter = new CollageDialogAdapter(mContext, this.type, true, new ArrayList<Object>(), mCollageDialogInterface,nativeAdSettings,false);
        gridDialog.setAdapter(adapter);

        head = (RelativeLayout) findViewById(R.id.head);
        bottomContainer = (LinearLayout) findViewById(R.id.bottomContainer);
        paletteLayout = (LinearLayout) findViewById(R.id.palleteLayout);
        // Tab drawables are looked up by name at runtime with getIdentifier instead of through R
        // constants.
        paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
        patternLayout = (LinearLayout) findViewById(R.id.patternLayout);
        patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
        paletteButton = findViewById(R.id.palleteButton);
        paletteButton.setBackgroundResource(mContext.getResources().getIdentifier("text_color_tab", "drawable", mContext.getPackageName()));
        paletteLayout.setOnClickListener(buttonClickListener);
        patternButton = findViewById(R.id.patternButton);
        patternButton.setBackgroundResource(mContext.getResources().getIdentifier("pattern_tab", "drawable", mContext.getPackageName()));
        patternLayout.setOnClickListener(buttonClickListener);

        backButton = (ImageView) head.findViewById(R.id.backButton);
        backButton.setOnClickListener(buttonClickListener);
        cancelButton = (ImageView) head.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonClickListener);


        // The tab bar is shown only if at least one drawable named frame_texture_* exists;
        // otherwise the bottom container is hidden and only the starting tab is ever shown. The
        // active tab gets a transparent background and the other one keeps its button drawable.
        if (enableBottomButtons) {
            listRaw("frame_texture_");
            if (resources.size() == 0) {
                bottomContainer.setVisibility(View.GONE);
            } else {
                if (isPalleteSelected) {
                    paletteLayout.setBackgroundColor(Color.TRANSPARENT);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                } else {
                    patternLayout.setBackgroundColor(Color.TRANSPARENT);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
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
     * Scans the generated R.drawable fields by reflection and collects every field whose name
     * starts with the prefix, filling names and resources in the same order. Both lists are
     * replaced on each call, and they stay empty when nothing matches.
     */
    public void listRaw(String type) {
        Field[] fields = R.drawable.class.getFields();
        resources = new ArrayList<>();
        names = new ArrayList<>();

        for (Field field : fields) {
            if (field.getName().startsWith(type)) {
                // The matched field name is resolved back to its drawable id through the package's
                // resources.
                int id = mContext.getResources().getIdentifier(field.getName(), "drawable", mContext.getPackageName());
                names.add(field.getName());
                resources.add(id);

            }
        }
    }

    /**
     * Called by dismiss after the window is closed; its return value is not used here.
     */
    public interface DialogInterface {
        boolean onDismiss();
    }

    /**
     * Clears the global dialog flags, frees bitmaps and empties the adapter before closing, then
     * notifies the caller.
     */
    @Override
    public void dismiss() {
        TelmeLix.isDialogUp = false;
        TelmeLix.isDialogFrameUp = false;

        if(editorActivity!=null) {
            // In sticker mode with no stickers left, the editor's solveMissingStickersTextOrPhotos
            // runs before the dialog closes.
            if (EditorActivity.currentMainType == TelmeLix.STICKERS) {
                if (TelmeLix.NUM_OF_STICKERS == 0) {
                    editorActivity.solveMissingStickersTextOrPhotos();
                }
            }
        }
        // Detaching the adapter first stops the grid from drawing bitmaps that are about to be
        // recycled; each recycled slot is set to null.
        gridDialog.setAdapter(null);
        if (adapter.bitmapArray != null && adapter.bitmapArray.size() > 0) {
            for (int j = 0; j < adapter.bitmapArray.size(); j++) {
                if (adapter.bitmapArray.get(j) != null) {
                    adapter.bitmapArray.get(j).recycle();
                    adapter.bitmapArray.set(j, null);
                }
            }
        }
        if (adapter != null) {
            adapter.clear();
        }

        super.dismiss();
        // The caller is notified only after the dialog window has been dismissed.
        mDialogInterface.onDismiss();
    }


    /**
     * Loads the grid contents off the main thread. onPreExecute shows the spinner and sets the
     * layout for the current tab, doInBackground builds the items and bitmaps, and onPostExecute
     * hands them to the adapter. Each task fills its own data list.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        ArrayList<Object> data = new ArrayList<>();
        Bitmap scaledBitmap;
        GPUImage gpuImage;


        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            inNewThread = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_picture);
            // The spinner animation repeats a fixed 200 times rather than without end.
            animation.setRepeatCount(200);
            progressBar.startAnimation(animation);
            // The layout manager is rebuilt because the tab may have changed since init, and
            // numOfColumns must be set here, before doInBackground reads it to place ads.
            if (!isPalleteSelected) {
                mGridLayoutManager = new GridLayoutManager(getContext(), 4);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 4;
            } else {
                mGridLayoutManager = new GridLayoutManager(getContext(), 6);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 6;
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Resources res = new Resources();
            if (data != null) {
                data.clear();
                data.addAll(res.getSourcePhotos(type, getContext(), isPalleteSelected, -1));
            }
            // Only the pattern tab needs bitmaps: the CustomGridInfo entries are picked out of the
            // mixed list and decoded for the adapter.
            if (!isPalleteSelected) {
                ArrayList<CustomGridInfo> customGridInfos = new ArrayList<>();

                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i) instanceof CustomGridInfo) {
                        customGridInfos.add(((CustomGridInfo) data.get(i)));
                    }
                }
                bitmaps = res.populateBitmapArrayByTypeForAdapter(customGridInfos, type, gpuImage);
            }

            try {
                // Ads are placed only if the nativPopUp flag is set. With 4 columns, span is 8 and
                // period is 6, so the first ad goes at index 8 when there are more than 8 items;
                // from index 9, a further index is added each time count reaches a multiple of
                // 4*6+1 = 25, giving 33, 58 and so on. With 6 columns, span is 12, period is 8 and
                // the step is 49, so the next index is 61.
                if(mContext.getResources().getBoolean(R.bool.nativPopUp)) {
                    //native ads
                    int span = CustomDialog.numOfColumns * 2;
                    int period = CustomDialog.numOfColumns ==6 ? (6 + 2) : 6;
                    ArrayList<Integer> nativeIndex = new ArrayList<>();
                    int count = 1;
                    if(span<data.size()){
                            nativeIndex.add(span);
                    }
                    for (int i = span+1; i < data.size(); i++) {
                        if(count % ((CustomDialog.numOfColumns*period)+1) == 0){
                            nativeIndex.add(i);
                        }
                        count++;
                    }
                    // Indexes are inserted in ascending order into the growing list, so each
                    // earlier ad shifts later items by one; the ad for index 33 lands after the
                    // one at 8, in front of what was item 32.
                    for(int i=0; i<nativeIndex.size(); i++){
                        data.add(nativeIndex.get(i), new AdapterWithNative.NativeAdItem());
                    }
                }
            } catch (Exception e) {
                // A failure while placing ads is only logged, and the list is kept as it stood.
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();

            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            scaledBitmap = null;
            gridDialog.setVisibility(View.VISIBLE);
            inNewThread = false;
            // The adapter takes this task's type, tab, bitmaps and items, then is reattached so
            // that the grid rebinds with the new column layout.
            adapter.myType = type;
            adapter.isPalleteSelected = isPalleteSelected;
            adapter.clearBitmapArray();// for OOM
            adapter.bitmapArray = bitmaps;
            adapter.setData(data);
            gridDialog.setAdapter(adapter);
            gridDialog.invalidate();

        }

        /**
         * On cancellation only the spinner is hidden.
         */
        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Back and cancel close the dialog. Each tab hides the grid, marks itself active with a
     * transparent background, restores the other tab's drawable and reloads; taps are ignored
     * while a load is running.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.backButton || v.getId() == R.id.cancelButton) {
                dismiss();
            } else if (v.getId() == R.id.palleteLayout) {
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    paletteLayout.setBackgroundColor(Color.TRANSPARENT);
                    patternLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_right", "drawable", mContext.getPackageName()));
                    isPalleteSelected = true;
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (v.getId() == R.id.patternLayout) {
                if (!inNewThread) {
                    gridDialog.setVisibility(View.GONE);
                    patternLayout.setBackgroundColor(Color.TRANSPARENT);
                    paletteLayout.setBackgroundResource(mContext.getResources().getIdentifier("pop_up_btn_left", "drawable", mContext.getPackageName()));
                    isPalleteSelected = false;
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    };

    /**
     * Changes only the flag. It takes effect at the next init or InitTask, so it must be called
     * before the dialog is shown to choose the starting tab and its column count.
     */
    public void setPalleteSelected(boolean palleteSelected) {
        isPalleteSelected = palleteSelected;
    }

    /**
     * Spinner view that is shown and rotated while an InitTask loads.
     */
    public ImageView progressBar;
}
