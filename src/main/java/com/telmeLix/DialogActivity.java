/*
 * Shows a full-screen, translucent picker that fills a grid with either solid colours in six
 * columns or textures in four, then applies the tapped item and closes. onCreate wires the views
 * through init, and the first window focus pads the grid and starts InitTask. InitTask loads the
 * items off the main thread and slips native-ad placeholders into them. The adapter then receives
 * the list and bitmaps. Tab clicks rerun the task, guarded by inNewThread, and onStop recycles the
 * bitmaps and resets isFirstLoad so the next focus reloads. The chosen item goes to the collage
 * editor when one is referenced, and otherwise to the static EraserController fields.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.CollageDialogAdapter;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.eraser.EraserController;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Activity to open in dialog mode
 */

public class DialogActivity extends Activity {

    EditorActivity editorActivity;
    RecyclerView gridDialog;
    GridLayoutManager mGridLayoutManager;
    CollageDialogAdapter adapter;
    ArrayList<Bitmap> bitmaps;
    /**
     * Item category read from the launching intent's "type" extra, 0 when absent; passed to the
     * adapter and to the resource loader.
     */
    int type;
    /**
     * True shows the colour palette and false shows textures; decides the column count, what is
     * loaded and how a click is applied.
     */
    boolean isPalleteSelected;
    /**
     * Drawable ids found by listRaw, index-aligned with names.
     */
    public ArrayList<Integer> resources;
    public ArrayList<String> names;

    RelativeLayout head;
    LinearLayout bottomContainer;
    LinearLayout paletteLayout, patternLayout;
    ImageView paletteButton, patternButton, backButton, cancelButton;
    /**
     * isFirstLoad lets onWindowFocusChanged start the load once per start; enableBottomButtons
     * lets init set up the tab bar only once.
     */
    boolean isFirstLoad, enableBottomButtons;
    public ImageView progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_dialog);
        progressBar = findViewById(R.id.progressBar);
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 0);
        }

        // Static marker that the picker is showing; onStop clears it again.
        TelmeLix.isDialogUp = true;
        editorActivity = null;
        isFirstLoad = true;
        enableBottomButtons = true;
        // A stored value of 1 means a texture was last chosen in the eraser path, so the picker
        // reopens on the textures tab; any other value opens the palette.
        isPalleteSelected = EraserController.CURRENT_BGD_SELECTED != 1;
        init();
        darkSoftKey();
        // Gives the root a translucent black backdrop so the screen behind shows through dimmed.
        if(findViewById(R.id.root)!=null)
            findViewById(R.id.root).setBackgroundColor(Color.parseColor("#AA000000"));
    }

    public void darkSoftKey() {
        View decorView = getWindow().getDecorView();
        // Low-profile mode dims the system bars without hiding them.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Single callback that returns a boolean from onDismiss.
     */
    public interface DialogInterface {
        public boolean onDismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // View heights are only known after layout, so the padding is set here rather than in
        // onCreate; for a 1000 px header the top padding is (int)(1000 × 0.092) = 92 px.
        if (isFirstLoad) {
            int px = (int) (head.getHeight() * 0.092f);
            int paletteHeight = paletteLayout.getHeight();
            // Bottom padding equals the tab bar's height, keeping the grid's end level with the
            // buttons below it.
            gridDialog.setPadding(0, px, 0, paletteHeight);
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            isFirstLoad = false;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private void setSpanSizeLookup() {
        if (mGridLayoutManager != null)
            mGridLayoutManager.setSpanSizeLookup(
                    new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int i) {
                            // The bounds check lets positions past the data fall back to one span
                            // instead of throwing.
                            boolean isNative = i < adapter.getData().size() && adapter.getData().get(i) instanceof AdapterWithNative.NativeAdItem;
                            // A native ad fills the whole row (6 or 4 spans); every other cell
                            // takes one span.
                            return isNative ? mGridLayoutManager.getSpanCount() : 1;
                        }
                    }
            );
    }

    private boolean checkIfElementIsNative(int position, int period) {
        // True when position + 1 is a multiple of period + 1, e.g. position 4 with period 4 gives
        // 5 % 5 == 0.
        return (position + 1) % (period + 1) == 0;
    }

    private void init() {
        gridDialog = findViewById(R.id.dialogGridView);
        AdapterWithNative.NativeAdSettings nativeAdSettings;

        // Column count must match the mode: 6 for colours, 4 for textures;
        // CustomDialog.numOfColumns is shared static state also read by InitTask to place ads.
        if (isPalleteSelected) {
            mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 6;
        } else {
            mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
            setSpanSizeLookup();
            gridDialog.setLayoutManager(mGridLayoutManager);
            CustomDialog.numOfColumns = 4;
        }

        nativeAdSettings = new AdapterWithNative.NativeAdSettings();
        nativeAdSettings.setBgdColor(ContextCompat.getColor(this, R.color.nativePopUpBgdColor));
        nativeAdSettings.setTitleColor(ContextCompat.getColor(this, R.color.nativePopUpTitleColor));
        nativeAdSettings.setCtaTextColor(ContextCompat.getColor(this, R.color.nativePopUpCtaTextColor));
        nativeAdSettings.setCtaBgdColor(ContextCompat.getColor(this, R.color.nativePopUpCtaBgdColor));
        nativeAdSettings.setRadius(getResources().getBoolean(R.bool.nativePopUpCtaRadius));
        nativeAdSettings.setStroke(getResources().getBoolean(R.bool.nativePopUpCtaStroke));
        nativeAdSettings.setCtaStrokeColor(ContextCompat.getColor(this, R.color.nativePopUpCtaStrokeColor));

        // The adapter starts empty; InitTask fills it once the window has focus.
        adapter = new CollageDialogAdapter(this, type, true, new ArrayList<>(), mCollageDialogInterface, nativeAdSettings, true);
        gridDialog.setAdapter(adapter);
        head = findViewById(R.id.head);
        bottomContainer = findViewById(R.id.bottomContainer);
        paletteLayout = findViewById(R.id.palleteLayout);
        paletteLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable", getPackageName()));
        patternLayout = findViewById(R.id.patternLayout);
        patternLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable", getPackageName()));
        paletteButton = findViewById(R.id.palleteButton);
        paletteButton.setBackgroundResource(getResources().getIdentifier("text_color_tab", "drawable", getPackageName()));
        paletteLayout.setOnClickListener(buttonClickListener);
        patternButton =  findViewById(R.id.patternButton);
        patternButton.setBackgroundResource(getResources().getIdentifier("pattern_tab", "drawable", getPackageName()));
        patternLayout.setOnClickListener(buttonClickListener);
        backButton = head.findViewById(R.id.backButton);
        backButton.setOnClickListener(buttonClickListener);
        cancelButton = head.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(buttonClickListener);
        if (enableBottomButtons) {
            // Fills resources and names with every drawable whose name starts with
            // "frame_texture_"; with none found the tab bar is hidden and only the starting mode
            // can be shown.
            listRaw("frame_texture_");
            if (resources.size() == 0) {
                bottomContainer.setVisibility(View.GONE);
            } else {
                // The active tab is drawn transparent and the other keeps its button drawable, the
                // same styling the click listener applies.
                if (isPalleteSelected) {
                    paletteLayout.setBackgroundColor(Color.TRANSPARENT);
                    patternLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable", getPackageName()));
                } else {
                    patternLayout.setBackgroundColor(Color.TRANSPARENT);
                    paletteLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable", getPackageName()));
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
     * Set while an InitTask is running; the tab click handler ignores palette and pattern taps
     * while it is true, so two loads never overlap.
     */
    public boolean inNewThread = false;

    /**
     * Loads the grid's items and bitmaps on a pool thread; onPreExecute and onPostExecute run on
     * the main thread and touch the views.
     */
    public class InitTask extends AsyncTask<Boolean, Integer, Boolean> {
        ArrayList<Object> data;
        GPUImage gpuImage;
        Bitmap scaledBitmap;

        public InitTask() {
            super();
            data = new ArrayList<Object>();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPreExecute() {
            inNewThread = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_picture);
            // Keeps the rotating progress image spinning for up to 200 repeats while the load
            // runs.
            anim.setRepeatCount(200);
            progressBar.startAnimation(anim);
            // The layout manager is rebuilt here because a tab click may have changed the mode
            // since init.
            if (!isPalleteSelected) {
                mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 4;
            } else {
                mGridLayoutManager = new GridLayoutManager(getApplicationContext(), 6);
                setSpanSizeLookup();
                gridDialog.setLayoutManager(mGridLayoutManager);
                CustomDialog.numOfColumns = 6;
            }
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Resources resourcesObj = new Resources();
            // Loads the entries for this type and mode; the -1 argument is passed as given.
            data.addAll(resourcesObj.getSourcePhotos(type, getApplicationContext(), isPalleteSelected, -1));

            // Only texture mode builds bitmaps, from the CustomGridInfo entries alone; palette
            // mode leaves the bitmaps field as it was.
            if (!isPalleteSelected) {
                ArrayList<CustomGridInfo> gridData = new ArrayList<CustomGridInfo>();

                for(int i=0 ; i<data.size() ; i++) {
                    if(data.get(i) instanceof CustomGridInfo) {
                        gridData.add((CustomGridInfo) data.get(i));
                    }
                }
                bitmaps = resourcesObj.populateBitmapArrayByTypeForAdapter(gridData, type, gpuImage);
            }
            try{
                // First ad index is two rows in: 12 with six columns, 8 with four.
                int numberOfItemsFirst = CustomDialog.numOfColumns;
                numberOfItemsFirst *= 2;

                // first native ad after two rows, then one every period rows
                int period = CustomDialog.numOfColumns == 6 ? 8 : 6;
                // Worked for four columns with 40 items: the first ad goes at 8, and counter
                // reaches 6 × 4 + 1 = 25 when i is 33. Once the ad at 8 is inserted, items 9 to 32
                // make 24 cells, or six full rows, before the ad at 33.
                int i = numberOfItemsFirst;
                int counter = 1;
                ArrayList<Integer> indexesToBeAdded = new ArrayList<>();
                if (i < data.size()) {
                    indexesToBeAdded.add(i);
                }

                // Indexes are computed against the list before any insertion; inserting them in
                // rising order shifts later items by one each time, which yields exactly period
                // rows between ads.
                for (i = i + 1; i < data.size(); i++, counter++) {
                    if (counter % ((CustomDialog.numOfColumns * period) + 1) == 0) {
                        indexesToBeAdded.add(i);
                    }
                }

                for (i = 0; i < indexesToBeAdded.size(); i++) {
                    data.add(indexesToBeAdded.get(i), new AdapterWithNative.NativeAdItem());
                }
            }
            catch(Exception e){
                // A failure while placing ads is only logged; the list is handed over with
                // whatever was inserted.
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            if (scaledBitmap != null)
                scaledBitmap.recycle();
            scaledBitmap = null;
            gridDialog.setVisibility(View.VISIBLE);
            inNewThread = false;
            // The adapter receives the mode, type and new bitmaps before setData, so rebinding
            // uses the current state; setAdapter again attaches it to the freshly built layout
            // manager.
            adapter.myType = type;
            adapter.isPalleteSelected = isPalleteSelected;
            adapter.clearBitmapArray();
            adapter.bitmapArray = bitmaps;
            adapter.setData(data);
            gridDialog.setAdapter(adapter);
            gridDialog.invalidate();
        }

        @Override
        protected void onCancelled() {
            progressBar.setVisibility(View.GONE);
        }

        /**
         * Scales by independent factors per axis, e.g. 200×100 to 100×100 gives 0.5 and 1.0, so
         * the aspect ratio may change.
         */
        public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
            // The source bitmap is recycled, so callers must not use bm after this call.
            bm.recycle();
            return resizedBitmap;
        }
    }

    ;

    // region private methods

    /**
     * get all R.drawable elements whose name starts with given prefix
     * @param name the name prefix of R.drawable elements to look for
     */
    public void listRaw(String name) {
        // Reads drawable names by reflection over the generated R.drawable class, then resolves
        // each name to its id at runtime.
        final Field[] fields = R.drawable.class.getFields();
        // Both lists are replaced on every call and stay index-aligned, name i matching id i.
        resources = new ArrayList<>();
        names = new ArrayList<>();
        for (final Field field : fields) {
            if(field.getName().startsWith(name)) {
                int id = getResources().getIdentifier(field.getName(), "drawable", getPackageName());
                names.add(field.getName());
                resources.add(id);
            }
        }
    }

    // endregion

    // region public methods

    /**
     * resets dialog flags and releases the adapter's bitmaps
     */
    @Override
    public void onStop() {
        TelmeLix.isDialogUp = false;
        TelmeLix.isDialogFrameUp = false;
        if (editorActivity != null) {
            if (EditorActivity.currentMainType == TelmeLix.STICKERS) {
                if (TelmeLix.NUM_OF_STICKERS == 0) {
                    if (TelmeLix.NUM_OF_STICKERS == 0) {
                        editorActivity.solveMissingStickersTextOrPhotos();
                    }
                }
            }
        }

        // The grid is detached first so it stops binding items whose bitmaps are about to be
        // recycled.
        gridDialog.setAdapter(null);
        if (adapter.bitmapArray != null) {
            for (int i = 0; i < adapter.bitmapArray.size(); i++) {
                if (adapter.bitmapArray.get(i) != null) {
                    adapter.bitmapArray.get(i).recycle();
                    // Slots are nulled after recycling so later code sees null rather than a
                    // recycled bitmap.
                    adapter.bitmapArray.set(i, null);
                }
            }
        }
        if (adapter != null) {
            adapter.clear();
        }
        // Lets the next focus gain after a restart reload the grid, since the adapter was just
        // cleared.
        isFirstLoad = true;
        super.onStop();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if ((v.getId() == R.id.backButton) || (v.getId() == R.id.cancelButton)) {
                finish();
            } else if (v.getId() == R.id.palleteLayout  && !inNewThread){
                // The grid stays hidden until the new load's onPostExecute makes it visible again.
                gridDialog.setVisibility(View.GONE);
                paletteLayout.setBackgroundColor(Color.TRANSPARENT);
                patternLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_right", "drawable", getPackageName()));
            // The mode is switched before the task starts because onPreExecute reads it to pick
            // the column count.
            isPalleteSelected = true;
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        }
        else if (v.getId() == R.id.patternLayout && !inNewThread) {
            gridDialog.setVisibility(View.GONE);
            patternLayout.setBackgroundColor(Color.TRANSPARENT);
            paletteLayout.setBackgroundResource(getResources().getIdentifier("pop_up_btn_left", "drawable", getPackageName()));
            isPalleteSelected = false;
            new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    };
    // endregion
    public boolean isSelected = false;
    CollageDialogAdapter.CollageDialogInterface mCollageDialogInterface = new CollageDialogAdapter.CollageDialogInterface() {
        @Override
        public boolean onCollageClick(CustomGridInfo customGridInfo, int i) {
            // Records that an item was chosen before the picker closes.
            isSelected = true;
            if (isPalleteSelected) {
                if (editorActivity != null) {
                    // Editor path: the colour becomes the editor background, is saved as a string
                    // under "BackGroundkey", the frame is rebuilt and the texture flag cleared.
                    EditorActivity.centerContainer.setBackgroundColor(customGridInfo.color);
                    editorActivity.isBackgroundChanged = true;
                    TelmeLix.CURRENT_BACKGROUND = customGridInfo.color;
                    PreferencesManager.getInstance(getApplicationContext())
                            .setStringValue("BackGroundkey", String.valueOf(TelmeLix.CURRENT_BACKGROUND));
                    ((CollageEditorActivity)editorActivity).makeFrame();
                    TelmeLix.IS_COLLAGE_TEXTURE_SELECT=false;
                }
                else {
                    // Eraser path: 0 marks a colour choice, which also makes the next picker open
                    // on the palette tab.
                    EraserController.CURRENT_BGD_SELECTED = 0;
                    EraserController.CURRENT_BACKGROUND = customGridInfo.color;
                }
            } else {
                if (editorActivity != null) {

                    ((CollageEditorActivity)editorActivity).makeFrame(customGridInfo.resource);
                    TelmeLix.CURRENT_COLLAGE_TEXTURE=customGridInfo.resource;
                    TelmeLix.IS_COLLAGE_TEXTURE_SELECT=true;
                }
                else {
                    // 1 marks a texture choice, which makes the next picker open on the textures
                    // tab.
                    EraserController.CURRENT_BGD_SELECTED = 1;
                    EraserController.CURRENT_ERASER_TEXTURE= customGridInfo.resource;
                }
            }
            // RESULT_OK tells the caller a selection was made before the activity closes.
            setResult(RESULT_OK);
            finish();
            return true;
        }
    };

}
