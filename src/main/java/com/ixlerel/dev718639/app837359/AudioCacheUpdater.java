/*
 * Records a downloaded audio file in a saved cache map on a background worker. Each SET_DOWNLOADED
 * intent loads the map from the named file, marks the given key as downloaded at the given path,
 * saves the map back, and reports SAVED, CANCELLED or ERROR as a local broadcast carrying the
 * request's extras. onStartCommand runs on the main thread before each intent is queued. It posts
 * the foreground notification on O and later and handles CANCEL by signalling the cancelHandle
 * that the worker thread set for its current load or save. The foreground flag keeps each
 * stopForeground call paired with a startForeground.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AudioCacheUpdater extends IntentService {

    /**
     * Every startForeground call uses this one id, so repeated requests replace a single
     * notification instead of adding more.
     */
    private static int NOTIFICATION_ID = R.id.audio_cache_save_notification;
    private static String CHANNEL_ID = "audio_cache";

    private LocalBroadcastManager broadcastManager;

    /**
     * The worker thread writes this in onHandleIntent, and onStartCommand and onDestroy read it on
     * the main thread; volatile lets a CANCEL see the handle of the step in progress.
     */
    private volatile CancelHandle cancelHandle;

    private boolean foreground;

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, and onStartCommand posts to CHANNEL_ID
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel =
                    new NotificationChannel(CHANNEL_ID, getString(R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            mChannel.setShowBadge(false);
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the service mid-request, as the CANCEL path's stopSelf does, cancels whatever
        // load or save the worker is running.
        if (cancelHandle != null) {
            cancelHandle.cancel();
            cancelHandle = null;
        }
        if (foreground) {
            //noinspection deprecation
            stopForeground(true);
            foreground = false;
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.ixlerel.dev718639.app837359.AudioCacheUpdater.action.SET_DOWNLOADED".equals(action)) {
                // success becomes false on any missing extra or failed step; together with
                // resultSent it decides at the end whether a generic ERROR is still owed.
                boolean success = false;
                // set once a cancelled or error broadcast has already been sent
                boolean resultSent = false;

                final String filename =
                        intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.AUDIO_CACHE_FILENAME");
                // Filename, key and path must each be non-null and non-empty; if any is missing,
                // success stays false and the final check sends one ERROR.
                if (filename != null && filename.length() > 0) {
                    final String key = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.KEY");
                    if (key != null && key.length() > 0) {
                        final String path = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.PATH");
                        if (path != null && path.length() > 0) {
                            final AudioCacheMap cacheMap = new AudioCacheMap();
                            success = true;
                            try {
                                // A fresh handle for each step is published before the call, so a
                                // CANCEL that arrives during the load reaches it.
                                final CancelHandle loadHandle = new CancelSignal();
                                cancelHandle = loadHandle;
                                cacheMap.load(this, filename, loadHandle);
                                // load can return normally after being cancelled, so the handle is
                                // checked here; this sends CANCELLED and skips both the update and
                                // the save.
                                if (loadHandle.isCancelled()) {
                                    success = false;
                                    resultSent = true;
                                    broadcastCancelled(intent);
                                }
                                cancelHandle = null;
                            } catch (FileNotFoundException e) {
                                // a missing cache file is not an error
                            } catch (IOException e) {
                                // An unreadable cache sends ERROR here and sets resultSent, so the
                                // final check does not send a second one.
                                success = false;
                                resultSent = true;
                                e.printStackTrace();
                                broadcastError(intent);
                                cancelHandle = null;
                            }

                            // success is still true after a FileNotFoundException, so the entry is
                            // written into the map as constructed and then saved to filename.
                            if (success) {
                                cacheMap.setPath(key, path);
                                cacheMap.setDownloaded(key, true);
                                cacheMap.setStatus(key, CacheItem.CacheState.DOWNLOADED);
                            }

                            if (success) {
                                try {
                                    final CancelHandle saveHandle = new CancelSignal();
                                    cancelHandle = saveHandle;
                                    cacheMap.save(this, filename, saveHandle);
                                    // A cancelled save sends CANCELLED and no SAVED.
                                    if (saveHandle.isCancelled()) {
                                        success = false;
                                        resultSent = true;
                                        broadcastCancelled(intent);
                                    } else {
                                        cancelHandle = null;
                                    }
                                } catch (IOException e) {
                                    // A failed save leaves resultSent false, so the check after
                                    // the nested blocks sends the ERROR.
                                    success = false;
                                    e.printStackTrace();
                                }
                            }

                            if (success) {
                                // The extras are copied so the result carries the filename, key
                                // and path of the request it answers.
                                Intent complete = new Intent();
                                complete.setAction("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.SAVED");
                                complete.addCategory(Intent.CATEGORY_DEFAULT);
                                if (intent != null) {
                                    complete.putExtras(intent.getExtras());
                                }
                                broadcastManager.sendBroadcast(complete);
                            }
                        }
                    }
                }

                // Ensures exactly one result broadcast per SET_DOWNLOADED: it covers missing
                // extras and save failures, the only failure paths that have not sent one already.
                if (!success && !resultSent) {
                    broadcastError(intent);
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheUpdater.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }

        // Runs for every dequeued intent, CANCEL included, and drops the notification once that
        // request is finished.
        if (foreground) {
            //noinspection deprecation
            stopForeground(true);
            foreground = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // show a foreground notification on Android O and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A started service on O and later must go foreground promptly, and this runs for
                // each start before the intent waits behind earlier ones in the queue.
                Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                        .setContentTitle(getString(R.string.audio_notification_saving))
                        .setContentText("")
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .setSmallIcon(R.drawable.ic_save_white_24dp)
                        .setShowWhen(false)
                        .build();
                foreground = true;
                startForeground(NOTIFICATION_ID, notification);
            }
            String action = intent.getAction();
            // CANCEL is acted on here because onHandleIntent would see it only after the current
            // request finishes; cancelling the live handle lets the worker's load or save stop
            // early.
            if (action != null && action.equals("com.ixlerel.dev718639.app837359.AudioCacheUpdater.action.CANCEL")) {
                if (cancelHandle != null) {
                    cancelHandle.cancel();
                }
                //noinspection deprecation
                stopForeground(true);
                foreground = false;
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is still passed on and queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The result copies the request's extras so a listener can tell which request failed.
     */
    private void broadcastError(Intent intent) {
        Intent complete = new Intent();
        complete.setAction("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.ERROR");
        complete.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            complete.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(complete);
    }

    /**
     * Built the same way as broadcastError, but with the CANCELLED action.
     */
    private void broadcastCancelled(Intent intent) {
        Intent complete = new Intent();
        complete.setAction("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.CANCELLED");
        complete.addCategory(Intent.CATEGORY_DEFAULT);
        if (intent != null) {
            complete.putExtras(intent.getExtras());
        }
        broadcastManager.sendBroadcast(complete);
    }
}
