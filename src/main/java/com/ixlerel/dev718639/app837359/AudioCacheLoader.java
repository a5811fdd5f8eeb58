/*
 * Runs one request at a time on the IntentService worker thread. It loads a saved cache map file
 * into a fresh map, publishes that map through AudioCacheService on success, and reports the
 * outcome by a local broadcast whose action ends in the result word. onDestroy cancels through the
 * shared handle, so a load in progress stops early.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that reads the cache map file named by FILENAME into a new map and registers it
 * with AudioCacheService under that name. It answers LOADED, FILE_NOT_FOUND, CANCELLED or ERROR,
 * each carrying the request's extras (FILENAME, MERGE_AND_DELETE).
 */
public class AudioCacheLoader extends IntentService {

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread sets and clears it while onDestroy reads it on the main
     * thread. It is null while no load runs.
     */
    private volatile CancelHandle cancelHandle;

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops a load still running when the service is torn down.
     */
    @Override
    public void onDestroy() {
        CancelHandle handle = cancelHandle;
        if (handle != null) {
            handle.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
        String result = "ERROR";
        // A missing or empty FILENAME skips loading and answers ERROR.
        if ((filename != null) && (filename.length() > 0)) {
            AudioCacheMap cacheMap = new AudioCacheMap();
            CancelHandle handle = new CancelSignal();
            cancelHandle = handle;
            try {
                cacheMap.load(this, filename, handle);
                // A cancelled load never merged into the fresh map, so the empty map is not
                // registered.
                if (handle.isCancelled()) {
                    result = "CANCELLED";
                } else {
                    AudioCacheService.registerCache(filename, cacheMap);
                    result = "LOADED";
                }
            } catch (FileNotFoundException e) {
                result = "FILE_NOT_FOUND";
            } catch (IOException e) {
                e.printStackTrace();
            }
            cancelHandle = null;
        }
        Intent answer = new Intent("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        // Copying the request's extras back lets receivers match each answer to the file it asked
        // about.
        answer.putExtras(intent);
        broadcastManager.sendBroadcast(answer);
    }
}
