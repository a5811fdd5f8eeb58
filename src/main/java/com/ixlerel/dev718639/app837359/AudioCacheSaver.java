/*
 * Writes a registered cache map back to its file on the IntentService worker thread and reports
 * the outcome by a local broadcast. On O and later it moves into the foreground before any work
 * starts, as a startForegroundService start requires. The worker thread and onDestroy share the
 * cancel handle, and the notification is removed when the service is destroyed.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * IntentService, started in the foreground, that writes the map AudioCacheService registered
 * under FILENAME to that file. It answers SAVED, CANCELLED or ERROR, each carrying the request's
 * extras (FILENAME).
 */
public class AudioCacheSaver extends IntentService {

    private LocalBroadcastManager broadcastManager;

    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread;
     * null while no save runs.
     */
    private volatile CancelHandle cancelHandle;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Stops a save still running when the service is torn down.
     */
    @Override
    public void onDestroy() {
        CancelHandle handle = cancelHandle;
        if (handle != null) {
            handle.cancel();
        }
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Started with startForegroundService, so on O and later it must show its notification at
     * once, on the "audio_cache" channel that AudioCacheService makes.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.audio_notification_saving))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.drawable.ic_save_white_24dp)
                    .setShowWhen(false)
                    .build();
            // Runs on every start command and reuses one notification id, so repeated requests
            // refresh a single notification.
            startForeground(R.id.audio_cache_save_notification, notification);
        }
        // The superclass queues the intent for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
        // When getCache gives null for this name, the answer is ERROR and no file is written.
        AudioCacheMap cacheMap = AudioCacheService.getCache(filename);
        String result = "ERROR";
        if (cacheMap != null) {
            CancelHandle handle = new CancelSignal();
            cancelHandle = handle;
            try {
                cacheMap.save(this, filename, handle);
                // A save cancelled during the snapshot skips the write, so the file keeps its old
                // contents.
                result = handle.isCancelled() ? "CANCELLED" : "SAVED";
            } catch (IOException e) {
                // IOExceptions, including JSON errors that save wraps, leave the result at ERROR.
                e.printStackTrace();
            }
            cancelHandle = null;
        }
        Intent answer = new Intent("com.ixlerel.dev718639.app837359.AudioCacheSaver.broadcast." + result);
        answer.addCategory(Intent.CATEGORY_DEFAULT);
        answer.putExtras(intent);
        broadcastManager.sendBroadcast(answer);
    }
}
