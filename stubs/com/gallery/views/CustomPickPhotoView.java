// Small working replacement of the com.gallery photo-picker library (not served by any registry).
package com.gallery.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallery.adapter.ThumbPhotoAdapter;
import com.gallery.model.NativeSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

// a grid of the device's photos (jpg/jpeg/png under Pictures and DCIM, hidden files left out, newest first), listed in the background
public class CustomPickPhotoView extends RecyclerView {

    public enum TYPE { GALLERY_WITH_IMAGES }

    public interface IProgressSetter {
        void startProgressBar();
        void stopProgressBar();
    }

    private IProgressSetter progressSetter;
    private ThumbPhotoAdapter adapter;
    private String[] folders;
    private AsyncTask<Void, Void, ArrayList<String>> loader;
    private String pendingPath;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(IProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    // native ads are an ad service: none is shown in the grid
    public void setNativeSettings(NativeSettings nativeSettings) {
    }

    public void setup(TYPE type, String[] displayedFolders, int itemLayout, int columns, int mode, int maxSelect,
                      boolean showSelectedIcon, int placeholderId, int selectedIconId, int spacing, int quality, int nativeFrequency) {
        folders = displayedFolders != null ? displayedFolders : new String[]{
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath(),
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()};
        setLayoutManager(new GridLayoutManager(getContext(), columns));
        adapter = new ThumbPhotoAdapter(getContext(), itemLayout, columns, mode, maxSelect, showSelectedIcon,
                placeholderId, selectedIconId, spacing, quality);
        setAdapter(adapter);
        refreshAll();
    }

    public void refreshAll() {
        progressSetter.startProgressBar();
        loader = new AsyncTask<Void, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(Void... params) {
                ArrayList<File> files = new ArrayList<>();
                for (String folder : folders)
                    collect(new File(folder), files);
                Collections.sort(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                ArrayList<String> paths = new ArrayList<>();
                for (File file : files)
                    paths.add(file.getAbsolutePath());
                return paths;
            }

            @Override
            protected void onPostExecute(ArrayList<String> paths) {
                loader = null;
                adapter.setPhotos(paths);
                ((ThumbPhotoAdapter.IItemsListener) getContext()).dataReady();
                progressSetter.stopProgressBar();
                String path = pendingPath;
                pendingPath = null;
                if (path != null)
                    select(path);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static void collect(File dir, ArrayList<File> out) {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory())
                collect(file, out);
            else if (!file.isHidden() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")))
                out.add(file);
        }
    }

    // a photo selected while the list is loading is selected once it is loaded
    public void select(String path) {
        if (loader != null)
            pendingPath = path;
        else
            adapter.select(path);
    }

    public ArrayList<String> getSelectedImages() {
        return adapter.getSelectedImages();
    }

    public void deselectAll() {
        adapter.deselectAll();
    }

    public void insertCustomElements(ArrayList<Object> elements) {
        adapter.insertCustomElements(elements);
    }

    public void stop() {
        if (loader != null)
            loader.cancel(true);
        loader = null;
        setAdapter(null);
    }
}
