/*
 * Runs File.delete on each given path in doInBackground, then hands the combined result to the
 * callback in onPostExecute, on the UI thread.
 */
package com.synetix.ssinter;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the given files off the main thread, then tells the callback whether all went.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    private final CachedFileDeleteCallback callback;

    public FileDeleteTask(CachedFileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean deleted = true;
        for (String path : paths) {
            // The &= still tries every path after a failure. The result is true only if each
            // delete succeeded, and it is also true when no paths are given.
            deleted &= new File(path).delete();
        }
        return deleted;
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
