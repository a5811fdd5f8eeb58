/*
 * Runs File.delete for each given path in the background and reports the combined outcome through
 * a one-method callback.
 */
package com.ixlerel.dev718639.app837359;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes files off the main thread; the callback is told on the main thread whether every file
 * was deleted.
 */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface Callback {
        void onComplete(boolean success);
    }

    private final Callback callback;

    public FileDeleteTask(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;
        for (String path : paths) {
            // The non-short-circuit &= keeps deleting after a failure; one failed delete makes the
            // result false, and no paths at all gives true.
            success &= new File(path).delete();
        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onComplete(success);
    }
}
