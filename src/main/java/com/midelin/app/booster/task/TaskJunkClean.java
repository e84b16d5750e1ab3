package com.midelin.app.booster.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.midelin.app.booster.model.ChildItem;
import com.midelin.app.booster.utils.PreferenceUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Cleans the checked junk entries one by one: files (types 0, 2, 3, 4) are deleted, and app caches
 * (type 1) are emptied where this app can reach them and recorded as cleaned. Nothing else is
 * touched.
 */
public class TaskJunkClean extends AsyncTask<Void, ChildItem, Void> {

    public interface OnTaskJunkCleanListener {
        void onProgress(ChildItem childItem);

        void onCompleted();
    }

    private final Context context;
    private final LinkedList<ChildItem> childItems;
    private final OnTaskJunkCleanListener listener;

    public TaskJunkClean(Context context, LinkedList<ChildItem> childItems, OnTaskJunkCleanListener listener) {
        this.context = context.getApplicationContext();
        this.childItems = new LinkedList<>(childItems);
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        for (ChildItem item : childItems) {
            // Only checked entries are cleaned, whatever the caller passed.
            if (!item.isCheck()) {
                continue;
            }
            publishProgress(item);
            if (item.getType() == 1) {
                cleanAppCache(item.getPackageName());
            } else if (item.getPath() != null) {
                // Download entries can be folders, so deletion goes down into them.
                deleteFile(new File(item.getPath()));
            }
            // Keeps each icon on screen long enough to see.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(ChildItem... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        if (listener != null) {
            listener.onCompleted();
        }
    }

    /**
     * Other apps' internal caches cannot be cleared by a normal app, so their external cache folder
     * is emptied and the package is recorded, which keeps it out of the next scans for
     * junk_package_interval. This app's own cache is emptied fully.
     */
    private void cleanAppCache(String packageName) {
        if (packageName.equals(context.getPackageName())) {
            deleteChildren(context.getCacheDir());
            deleteChildren(context.getExternalCacheDir());
        } else {
            deleteChildren(new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache"));
        }
        PreferenceUtils.getInstance().setPackageCacheClean(packageName);
    }

    private void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFile(file);
            }
        }
    }

    private void deleteFile(File file) {
        // A linked folder is removed as a link only, so nothing outside the entry is deleted.
        if (file.isDirectory() && !isSymlink(file)) {
            deleteChildren(file);
        }
        file.delete();
    }

    private boolean isSymlink(File file) {
        try {
            File parent = file.getParentFile();
            File canonicalParentChild = parent == null ? file : new File(parent.getCanonicalFile(), file.getName());
            return !canonicalParentChild.getCanonicalFile().equals(canonicalParentChild.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }
}
