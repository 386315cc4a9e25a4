/*
 * Shares the finished picture as an image, either to one named app or through the system chooser.
 * initShareManager must be called first: it stores the activity, which also receives the result,
 * and the bitmap and texts to send. share writes the bitmap to a JPEG on a background task, then
 * onPostExecute builds the send intent with a FileProvider link and reports to the listener.
 */
package com.telmeLix.helpers.share;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.telmeLix.R;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.FileIO;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shares the finished picture as an image, to one app or through the system chooser.
 */
public class ShareManager {
    /**
     * These come back to the activity's onActivityResult to show which way the share went.
     */
    public static final int REQUEST_SHARE_APP = 8000;
    public static final int REQUEST_SHARE_CHOOSER = 100;
    private static ShareManager instance;

    /**
     * Passed to shareViaSocialNetworks(String) to send straight to that app.
     */
    public String gPlusPackName = "com.google.android.apps.plus";
    public String facebookPackName = "com.facebook.katana";
    public String twitterPackName = "com.twitter.android";
    public String instagramPackName = "com.instagram.android";

    private Activity activity;
    private IShareTaskStatus listener;
    private Bitmap bitmap;
    private String link, message, title;
    /**
     * Blocks a second share until the task finishes or the activity resumes.
     */
    private boolean sharing = false;

    public interface IShareTaskStatus {
        void onShareTaskFinished(boolean result, String applicationName);
    }

    public static ShareManager getInstance() {
        if (instance == null) instance = new ShareManager();
        return instance;
    }

    /**
     * The activity must implement IShareTaskStatus, otherwise the cast throws ClassCastException.
     */
    public void initShareManager(Activity activity, Bitmap bitmap, String link, String message, String title) {
        this.activity = activity;
        this.listener = (IShareTaskStatus) activity;
        this.bitmap = bitmap;
        this.link = link;
        this.message = message;
        this.title = title;
    }

    public void shareViaSocialNetworks(String packageName) {
        ApplicationInfo info;
        try {
            // If the app is not installed, a toast is shown, no task starts and the listener is
            // not called.
            info = activity.getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.app_not_installed), Toast.LENGTH_SHORT).show();
            return;
        }
        // The app's label is passed along so the listener can name it.
        share(packageName, activity.getPackageManager().getApplicationLabel(info).toString());
    }

    public void shareViaSocialNetworks() {
        // With no package the chooser is used and the listener gets a null application name.
        share(null, null);
    }

    public void onResume() {
        sharing = false;
    }

    private void share(String packageName, String applicationName) {
        if (sharing) return;
        sharing = true;
        new ShareTask(packageName, applicationName).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class ShareTask extends AsyncTask<Void, Void, File> {
        String packageName, applicationName;

        ShareTask(String packageName, String applicationName) {
            this.packageName = packageName;
            this.applicationName = applicationName;
        }

        @Override
        protected File doInBackground(Void... voids) {
            FileIO fileIO = new AndroidFileIO(activity);
            // Every share overwrites the same file; try-with-resources closes the stream even when
            // compress fails.
            try (OutputStream out = fileIO.writeFile(".share.jpg")) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                return null;
            }
            return fileIO.returnFile(".share.jpg");
        }

        @Override
        protected void onPostExecute(File file) {
            sharing = false;
            if (file != null) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The authority must match the provider declared for this package, or
                // getUriForFile throws.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                // With an empty message and link the text is just a space, which trim turns into
                // an empty string.
                intent.putExtra(Intent.EXTRA_TEXT, (message + " " + link).trim());
                if (packageName != null) {
                    intent.setPackage(packageName);
                    activity.startActivityForResult(intent, REQUEST_SHARE_APP);
                } else {
                    activity.startActivityForResult(Intent.createChooser(intent, title), REQUEST_SHARE_CHOOSER);
                }
            }
            // Called whether or not the file was written, with false when writing failed.
            listener.onShareTaskFinished(file != null, applicationName);
        }
    }
}
