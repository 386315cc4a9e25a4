package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user does: photos on the device, the start screen, taps, picks, and the screens that follow. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshApp() {
        // granted up front so galleries read the photos without a permission request
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // static settings outlive an activity and would carry over from an earlier test
        Constants.resetSettings();
        TelmeLix.resetToDefaults();
        TelmeLix.LOADING_HIDE = true;
        EditorActivity.isupdateTimerThreadRun = false; // a new process: no text cursor blinking from an earlier test
        // background tasks run on the main thread: native graphics called from other threads abort the test JVM
        // from its second test on ("JniConstants: Class not found: java/nio/...")
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** A PNG photo in the device's pictures folder: its left half one colour, its right half another. */
    protected static String photo(String name, int w, int h, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        // the right half is w - w / 2 wide so odd widths are covered: w = 301 gives 150 left
        // pixels and 151 right ones from x = 150
        bitmap.setPixels(fill(w - w / 2, h, right), 0, w - w / 2, w / 2, 0, w - w / 2, h);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the host's native decoder set up on the main thread, before a gallery decodes thumbnails on several threads
        BitmapFactory.decodeFile(file.getPath());
        return file.getAbsolutePath();
    }

    private static int[] fill(int w, int h, int color) {
        int[] pixels = new int[w * h];
        java.util.Arrays.fill(pixels, color);
        return pixels;
    }

    /** Lets background tasks finish and runs what they posted to the main thread. */
    protected static void idle() {
        // 15 rounds of 40 ms: the sleep lets other threads finish, the idle runs what they posted
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        started.onWindowFocusChanged(true);
        idle();
        return started;
    }

    /** Starts the activity that {@code from} asked for. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        // starts the named class with the same intent, so its extras arrive
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    protected static NewStartActivity startApp() {
        return start(NewStartActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    /** Taps the start screen's button for a mode (its icon's name) and opens the screen it starts. */
    protected static <T extends Activity> T tapMode(String button) throws Exception {
        NewStartActivity start = startApp();
        click(find(start.findViewById(R.id.optionsGridView), button));
        return next(start);
    }

    /** In a gallery, taps the photos at these places of the grid (newest first), then OK. */
    protected static <T extends Activity> T pick(Activity gallery, int... positions) throws Exception {
        RecyclerView grid = gallery.findViewById(R.id.gridGallery);
        for (int position : positions) {
            // scrolled first: an item not laid out has no view holder and gives null
            grid.scrollToPosition(position);
            idle();
            click(grid.findViewHolderForAdapterPosition(position).itemView);
        }
        // peek doesn't consume the intent, so next() still finds it
        if (shadowOf(gallery).peekNextStartedActivity() == null) // a single pick goes on by itself
            click(gallery.findViewById(R.id.btnGalleryOk));
        return next(gallery);
    }

    /** The user denies the permission that the activity has just asked for. */
    protected static void deny(Activity activity, String permission) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        // the request must be the next started activity; the reply carries the names and results
        // the system would send back
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        idle();
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        idle();
    }

    private static long time;

    /** A touch of this kind at (x, y) in the view, each one a little later than the one before. */
    protected static void touch(View view, int action, float x, float y) {
        // always 50 ms after both the last event and the clock, so events never go back in time
        time = Math.max(time, SystemClock.uptimeMillis()) + 50;
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger drawn in a straight line from (x1, y1) to (x2, y2). */
    protected static void drag(View view, float x1, float y1, float x2, float y2) {
        touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        // ten even moves: 0 to 100 gives 10, 20, ... 100
        for (int i = 1; i <= 10; i++)
            touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
        touch(view, MotionEvent.ACTION_UP, x2, y2);
        idle();
    }

    /** Taps a footer tool option, then the item at this place in the dialog it opens (-1: the last). */
    protected static void choose(EditorActivity editor, int option, int item) {
        click(editor.getImageViewByNumber(option, false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.onWindowFocusChanged(true);
        idle();
        RecyclerView grid = dialog.findViewById(R.id.dialogGridView);
        int position = item < 0 ? grid.getAdapter().getItemCount() - 1 : item;
        grid.scrollToPosition(position);
        idle();
        click(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    protected static View find(View root, String description) {
        // a null description compares as "null"; depth-first, the first match wins
        if (description.contentEquals(String.valueOf(root.getContentDescription())))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), description);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static Bitmap draw(View view) {
        // the view must be laid out: a zero width or height makes createBitmap throw
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** How many pixels of the bitmap have exactly this colour. */
    protected static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color)
                    n++;
        return n;
    }

    protected static boolean grey(int color) {
        // exact channel equality; alpha ignored
        return Color.red(color) == Color.green(color) && Color.green(color) == Color.blue(color);
    }
}
