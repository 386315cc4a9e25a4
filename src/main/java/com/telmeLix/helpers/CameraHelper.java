/*
 * Takes a photo with the device's camera app and adds it to the photo picker.
 * dispatchTakePictureIntent creates a new file in the pictures folder and asks the camera app to
 * write into it. handleBigCameraPhoto then uses that same file: it has the media scanner index it,
 * refreshes the gallery and selects it in the grid. The calls must run in that order, as output is
 * set only by the first.
 */
package com.telmeLix.helpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.gallery.views.CustomPickPhotoView;
import com.telmeLix.R;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraHelper {

    NewMainActivity activity;
    public File output;
    public Bitmap mImageBitmap;

    public CameraHelper(NewMainActivity activity) {
        this.activity = activity;
    }

    // the camera app writes the photo into a new file in the pictures folder
    public void dispatchTakePictureIntent(int requestCode) {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try {
            // createTempFile puts random digits between the time-stamp prefix and ".jpg", so two
            // photos taken in the same second still get different names.
            output = File.createTempFile("IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_", ".jpg", dir);
        } catch (IOException e) {
            // Without a file there is nowhere for the photo to go, so the camera flag is cleared
            // and no camera app starts.
            TelmeLix.isCameraOn = false;
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for the app, or getUriForFile throws.
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", output));
        activity.startActivityForResult(takePictureIntent, requestCode);
    }

    // the photo taken is added to the device's gallery and to the grid, and selected
    public void handleBigCameraPhoto() {
        // The scan broadcast adds the new file to the device's media store so other gallery apps
        // see it.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)));
        activity.refreshGallery();
        ((CustomPickPhotoView) activity.findViewById(R.id.gridGallery)).select(output.getAbsolutePath());
    }
}
