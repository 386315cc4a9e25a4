/*
 * Resolves file names inside a folder named after the app under the device's public pictures
 * directory. writeFile makes the folder when missing and opens a stream that overwrites any file
 * of that name. The caller owns and must close the stream.
 */
package com.telmeLix.helpers;

import android.content.Context;
import android.os.Environment;

import com.telmeLix.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Files in the app's folder inside the device's shared pictures folder.
 */
public class AndroidFileIO implements FileIO {
    private final File folder;

    public AndroidFileIO(Context context) {
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));
    }

    @Override
    public OutputStream writeFile(String fileName) throws IOException {
        // The result of mkdirs is not checked; if the folder can't be made, the FileOutputStream
        // constructor throws the IOException instead.
        folder.mkdirs();
        return new FileOutputStream(returnFile(fileName));
    }

    @Override
    public File returnFile(String fileName) {
        return new File(folder, fileName);
    }
}
