/*
 * Keeps an in-memory map of audio cache entries for one named cache file and drives helper
 * services that load, save, update and download it, with every result coming back as a local
 * broadcast. Clients reach the public final methods through the binder or send start-command
 * actions. Each of these starts another service, and one of the four inner receivers handles that
 * service's result: it updates the map and then rebroadcasts an AudioCache event. The receivers
 * share these fields: the current map and its file name, the names being loaded and saved, a set
 * of pending download URIs, and a counter of active downloads. That counter keeps the service in
 * the foreground until it drops to zero, and at zero an unsaved map is saved. A static registry
 * from file names to maps is filled before the saver or loader is started with only the file name.
 */
package com.ixlerel.dev718639.app837359;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CacheCallback. onBind wraps this instance in a ServiceBinder, so bound clients call
 * its public final methods directly, while the start-command actions cover the same operations
 * through intents.
 */
public class AudioCacheService extends Service implements CacheCallback {

    /**
     * startForeground and the progress updates share this id, so each progress notification
     * replaces the foreground one instead of adding a second notification.
     */
    private static final int NOTIFY_ID = R.id.audio_download_notification;
    /**
     * Size passed to every map this service creates, and the value getDefaultCacheSize reports.
     */
    private static final int DEFAULT_CACHE_SIZE = 1024; // 1k
    /**
     * savingFilename is the name whose save is in flight, or "" when none is running. Saver
     * broadcasts are matched against it, and startSaving will not start the same name twice in a
     * row.
     */
    private AudioCacheSaverReceiver saverReceiver;
    private String savingFilename;
    /**
     * Start time of the last save that reported SAVED; isUnsaved compares it with lastChangeTime.
     */
    private long lastSaveTime;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Name of the plain (non-merge) load in flight, or "". Loader broadcasts are matched against
     * it, and it is cleared on LOADED for the current file, on CANCELLED and on errors.
     */
    private String loadingFilename;
    /**
     * Name loaded by the saver receiver once the running save ends, whatever the outcome; it is
     * cleared when started or when that name is loaded through startLoading or LOADED.
     */
    private String pendingFilename = "";
    private FileDownloaderReceiver fileDownloaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager;
    /**
     * Raised once per download this service starts (showForeground) and lowered when a pending URI
     * finishes, is cancelled or fails. It is clamped at zero, and reaching zero saves a changed
     * map and leaves the foreground.
     */
    private int activeDownloads;
    /**
     * Set in onCreate. All incoming results and outgoing events go through it, so only receivers
     * in this process see them.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * URIs whose outcome is still awaited. The field is set back to null each time it becomes
     * empty, so isPending and every removal site check for null first.
     */
    private Set<String> pendingDownloads;
    /**
     * Name the current map belongs to, "" until useCacheFile picks one. Outgoing downloader
     * intents are tagged with it, and incoming broadcasts compare against it to decide whether
     * they concern this map.
     */
    private String currentFilename = "";
    /**
     * Stamped on every status change and on each load or merge. It must exceed lastSaveTime for
     * saveIfChanged to write anything.
     */
    private long lastChangeTime;
    /**
     * Given to every map this service creates or adopts. It reports a delete the map carries out
     * itself as a DELETED event, or as an ERROR event that includes the path.
     */
    private AudioCacheMap.DeleteListener deleteCallback = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onDeleteFinished(String key, String path, boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            } else {
                broadcastErrorMessage(key, getString(R.string.unable_to_delete_file, path));
            }
        }
    };
    /**
     * Map used before any cache file is chosen; onCreate keeps it unless it is null or
     * AudioCacheMap.EMPTY.
     */
    private AudioCacheMap cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteCallback);
    /**
     * When set, receives each status change after the STATUS_CHANGE broadcast has gone out.
     */
    private CacheCallback.StatusListener clientListener;
    /**
     * Installed as the status listener of whichever map is current. The time stamp it writes makes
     * isUnsaved true, so the next saveIfChanged writes the map.
     */
    private CacheCallback.StatusListener statusCallback = new CacheCallback.StatusListener() {
        @Override
        public final void onStatusChanged(String filename, CacheItem.CacheState state) {
            lastChangeTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.STATUS_CHANGE");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The state travels as its enum name, so receivers must turn it back with valueOf on
            // CacheState.
            intent.putExtra("com.ixlerel.dev718639.app837359.extra.STATUS", state.name());
            intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILE", filename);
            localBroadcastManager.sendBroadcast(intent);
            if (clientListener != null) {
                clientListener.onStatusChanged(filename, state);
            }
        }
    };
    /**
     * Static, so it outlives a single service instance and keeps maps reachable by name after
     * onDestroy. It is created lazily. ConcurrentHashMap rejects null keys and values, and the
     * guards in registerCache and getCache keep both out.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    /**
     * Lets other classes in the package build maps of the same size as this service does.
     */
    static int getDefaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Each call counts one more active download. Reusing NOTIFY_ID replaces the foreground
     * notification rather than stacking another one.
     */
    private void showForeground(Notification notification) {
        activeDownloads++;
        startForeground(NOTIFY_ID, notification);
    }

    /**
     * Null or empty names are ignored. A null map removes the entry, so registerCache("a", null)
     * forgets whatever map was held under "a".
     */
    public static void registerCache(String filename, AudioCacheMap cache) {
        if ((filename != null) && (filename.length() > 0)) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<>();
            }
            if (cache != null) {
                cacheMaps.put(filename, cache);
            } else {
                cacheMaps.remove(filename);
            }
        }
    }

    /**
     * Returns null for a null or empty name, before anything was ever registered, or when the name
     * is unknown.
     */
    public static AudioCacheMap getCache(String filename) {
        AudioCacheMap res = null;
        if ((filename != null) && (filename.length() > 0) && (cacheMaps != null)) {
            res = cacheMaps.get(filename);
        }
        return res;
    }

    /**
     * Stores a "notfound_" + name flag in this service's private preferences, and mergeCacheFile
     * reads that flag before asking the loader to merge the file again. apply writes in the
     * background, so the call returns at once.
     */
    private static void markNotFound(Context context, String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            SharedPreferences prefs = context.getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Puts the map under the name before the saver starts, and sends only the name and the start
     * time. That time comes back with SAVED and becomes lastSaveTime. Starting a different name
     * overwrites savingFilename, so broadcasts from the earlier save no longer match and are
     * ignored.
     */
    private void startSaving(String filename, AudioCacheMap cache) {
        if ((filename != null) && (filename.length() > 0) && (cache != null)
                && (!filename.equals(savingFilename))) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            registerCache(filename, cache);
            intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILENAME", filename);
            intent.putExtra("com.ixlerel.dev718639.app837359.extra.TIMESTAMP", System.currentTimeMillis());
            savingFilename = filename;
            ContextCompat.startForegroundService(this, intent);
        }
    }

    /**
     * With no map registered under the name, the map in use (a fresh empty one unless saveCurrent)
     * is registered and the loader started; LOADED calls back here with saveCurrent. An already
     * registered map is adopted and given this service's listeners. With saveCurrent, the entries
     * of the map in use are merged into it, unless both are the same object.
     */
    private void switchToFile(String filename, boolean saveCurrent) {
        // A registry hit means a map for this name already exists and is adopted. A miss means the
        // file must still be read through the loader.
        AudioCacheMap cache = getCache(filename);
        if (cache == null) {
            if (!saveCurrent) {
                // The previous map is let go here; useCacheFile has already registered and saved
                // it when it had a name.
                this.cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteCallback);
            }
            this.cache.statusListener = statusCallback;
            registerCache(filename, this.cache);
            // The loaded result returns through the LOADED handler, which calls back into this
            // method with saveCurrent set and lands in the adopt branch below.
            startLoading(filename);
        } else {
            cache.deleteListener = deleteCallback;
            cache.statusListener = statusCallback;
            // The adopted map keeps its entries and receives those of the map in use, so nothing
            // gathered in the meantime is lost.
            if (saveCurrent && (this.cache != null) && (cache != this.cache)) {
                cache.mergeFrom(this.cache);
            }
            this.cache = cache;
        }
        currentFilename = filename;
    }

    /**
     * Writes the current map only when something changed after the start of the last successful
     * save. For example, a change at 1000 after a save that started at 900 is still unsaved.
     */
    private void saveIfChanged() {
        if (isUnsaved()) {
            startSaving(currentFilename, cache);
        }
    }

    /**
     * Handles FileDownloader broadcasts. A broadcast concerns this map when it is tagged with
     * currentFilename or when the map already holds the URI; anything else is ignored. The
     * exception is DOWNLOADED for another cache file, which is handed to AudioCacheUpdater.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String cacheFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.AUDIO_CACHE_FILENAME");
            // A missing cache-file extra leaves currentFile false, so only the hasItem check can
            // still claim the URI.
            boolean currentFile = (cacheFilename != null) && (cacheFilename.equals(currentFilename));
            if ("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
                // The hasItem check lets downloads tagged with a different cache file still update
                // entries this map holds.
                if ((fromUri != null) && (fromUri.length() > 0) && (currentFile || (cache.hasItem(fromUri)))) {
                    String toPath = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH");
                    cache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADING);
                    // Marking the URI pending makes its later DOWNLOADED, CANCELLED or ERROR
                    // broadcast count against activeDownloads.
                    addPendingDownload(fromUri);
                    broadcastDownloading(fromUri, toPath);
                }
            }
            if ("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)) {
                    boolean pendingUri = currentFile || (cache.hasItem(fromUri));
                    if (pendingUri) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH");
                        cache.setDownloaded(fromUri, true);
                        cache.setStatus(fromUri, CacheItem.CacheState.DOWNLOADED);
                        // Fires the caller's autoplay PendingIntent once the file is in place; a
                        // cancelled PendingIntent is ignored.
                        if (intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", false)) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // Nothing.
                                }
                            }
                        }
                        // Read before the URI is removed from the set just below, because after
                        // the removal isPending would always be false.
                        pendingUri = currentFile || (isPending(fromUri));
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(fromUri, toPath);
                        if (pendingUri) {
                            activeDownloads--;
                            // When the last active download finishes, a changed map is saved first
                            // and then the foreground notification is removed.
                            if (activeDownloads <= 0) {
                                activeDownloads = 0;
                                saveIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // Runs even when the branch above already updated this map, because the entry
                    // must also be marked downloaded in the cache file the download was tagged
                    // with. The updater gets every original extra plus the file name, key and
                    // path.
                    if (!currentFile) {
                        String toPath = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH");
                        if ((cacheFilename != null) && (cacheFilename.length() > 0) && (fromUri != null)
                                && (fromUri.length() > 0) && (toPath != null) && (toPath.length() > 0)) {
                            Intent updaterIntent = new Intent("com.ixlerel.dev718639.app837359.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.ixlerel.dev718639.app837359.extra.AUDIO_CACHE_FILENAME", cacheFilename);
                            updaterIntent.putExtra("com.ixlerel.dev718639.app837359.extra.KEY", fromUri);
                            updaterIntent.putExtra("com.ixlerel.dev718639.app837359.extra.PATH", toPath);
                            // Started as a foreground service, which the platform requires of
                            // services started from the background on newer releases.
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }
            // Progress only refreshes the shared notification and leaves the map untouched.
            if ("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (currentFile || cache.hasItem(fromUri))) {
                    long progressBytes = intent.getLongExtra("com.ixlerel.dev718639.app837359.extra.PROGRESS_BYTES", 0);
                    long totalBytes = intent.getLongExtra("com.ixlerel.dev718639.app837359.extra.TOTAL_BYTES", 0);
                    // Shows just the last path segment. "/a/b/c.mp3" gives "c.mp3", a path that
                    // uses only backslashes is split on the last '\\', and a path with no
                    // separator is shown whole.
                    String filename = "";
                    String toPath = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH");
                    if (toPath != null) {
                        filename = toPath;
                        int slashPos = toPath.lastIndexOf('/');
                        if (slashPos < 0) {
                            slashPos = toPath.lastIndexOf('\\');
                        }
                        if (slashPos >= 0) {
                            filename = toPath.substring(slashPos + 1);
                        }
                    }
                    // Missing byte counts default to 0, and the int casts keep only the low 32
                    // bits of each count.
                    Notification notification = getNotificationBuilder()
                            .setContentText(filename)
                            .setProgress((int) totalBytes, (int) progressBytes, false)
                            .build();
                    notificationManager.notify(NOTIFY_ID, notification);
                }
            }
            // A cancelled download is marked CANCELLED, and only a pending URI lowers the
            // active-download count.
            if ("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (currentFile || cache.hasItem(fromUri))) {
                    cache.setStatus(fromUri, CacheItem.CacheState.CANCELLED);
                    boolean pendingUri = currentFile || (isPending(fromUri));
                    if (pendingUri) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            // Clients get the downloader's message when it has one; otherwise they get the generic
            // ERROR event, whose FILE extra is "".
            if ("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.ERROR".equals(action)) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
                if ((fromUri != null) && (fromUri.length() > 0)
                        && (currentFile || cache.hasItem(fromUri))) {
                    cache.setStatus(fromUri, CacheItem.CacheState.ERROR);
                    String errorMessage = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.ERROR_MESSAGE");
                    if ((errorMessage != null) && (errorMessage.length() > 0)) {
                        broadcastErrorMessage(fromUri, errorMessage);
                    } else {
                        broadcastError();
                    }
                    boolean pendingUri = currentFile || (isPending(fromUri));
                    if (pendingUri) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(fromUri);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Strictly greater, so a change stamped in the same millisecond as the save start counts as
     * saved.
     */
    private boolean isUnsaved() {
        return (lastChangeTime > lastSaveTime);
    }

    /**
     * Built once and reused for the whole service life on the "audio_cache" channel that onCreate
     * creates. Content text and progress set by one caller stay on the builder until another
     * caller overwrites them.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
                    "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Always saves the current map, whatever name is given.
     */
    private void saveFile(String filename) {
        startSaving(filename, cache);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder over this same instance.
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // START has no work of its own; delivering it creates the service, and onCreate then
        // registers the receivers.
        if (action.equals("com.ixlerel.dev718639.app837359.AudioCache.action.START")) {
        } else if (action.equals("com.ixlerel.dev718639.app837359.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
            // An empty or missing name falls back to the current file. If both are empty,
            // startSaving ignores the request.
            if (((filename == null) || (filename.length() == 0))
                    && (currentFilename != null) && (currentFilename.length() > 0)) {
                filename = currentFilename;
            }
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.ONLY_IF_CHANGED", false);
            // Without ONLY_IF_CHANGED the save is unconditional.
            if ((!onlyIfChanged) || (isUnsaved())) {
                saveFile(filename);
            }
        } else if (action.equals("com.ixlerel.dev718639.app837359.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
            if (((filename == null) || (filename.length() == 0))
                    && (currentFilename != null) && (currentFilename.length() > 0)) {
                filename = currentFilename;
            }
            // startLoading skips the request when a load for the same name is already in flight.
            startLoading(filename);
        } else if (action.equals("com.ixlerel.dev718639.app837359.AudioCache.action.SET_ITEM")) {
        } else if (action.equals("com.ixlerel.dev718639.app837359.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY_INTENT");
            download(fromUri, overwrite, autoplay, autoplayIntent);
        } else if (action.equals("com.ixlerel.dev718639.app837359.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }
        // The system will not restart the service with a null intent after killing it.
        return START_NOT_STICKY;
    }

    /**
     * ArraySet ignores duplicates, so registering the same URI twice still needs only one outcome
     * to clear it.
     */
    private void addPendingDownload(String fromUri) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(fromUri);
    }

    /**
     * Non-empty names only, and a name already loading is not started twice. The loader is started
     * as an ordinary service, and a queued pendingFilename for the same name is cleared because it
     * is now being handled.
     */
    final void startLoading(String filename) {
        if ((filename != null) && (filename.length() > 0) && (!filename.equals(loadingFilename))) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILENAME", filename);
            loadingFilename = filename;
            startService(intent);
            if (filename.equals(pendingFilename)) {
                pendingFilename = "";
            }
        }
    }

    /**
     * Handles loader results of two kinds: plain loads of the current file started by
     * startLoading, and MERGE_AND_DELETE loads started by mergeCacheFile. The two differ in how
     * errors are reported.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String loadedFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
                if ((loadedFilename != null) && (loadedFilename.length() > 0)) {
                    boolean mergeAndRemove = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.MERGE_AND_DELETE", false);
                    // A merge folds another cache file into the current map and then removes that
                    // file, its registry entry and any future attempt to merge it.
                    if (mergeAndRemove) {
                        boolean changed = false;
                        if ((loadedFilename != null) && (loadedFilename.length() > 0)
                                && (!loadedFilename.equals(currentFilename))) {
                            // The loaded entries are looked up in the registry under the loaded
                            // name; when nothing is there the merge does nothing.
                            AudioCacheMap newCache = getCache(loadedFilename);
                            if (newCache != null) {
                                changed = true;
                                newCache.deleteListener = deleteCallback;
                                newCache.statusListener = statusCallback;
                                if ((newCache != cache) && (cache != null)) {
                                    // The current entries go into the loaded map, which then
                                    // becomes the current map.
                                    newCache.mergeFrom(cache);
                                }
                                cache = newCache;
                                // Re-registered under the current name, so later saves and loads
                                // of the current file find the merged map.
                                registerCache(currentFilename, cache);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The file is deleted in the background and the
                                // outcome is ignored.
                                File cacheFile = getFileStreamPath(loadedFilename);
                                String cachePath = cacheFile.getAbsolutePath();
                                if (cacheFile.exists()) {
                                    FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.Callback() {
                                        @Override
                                        public void onComplete(boolean success) {
                                            // Nothing to do.
                                        }
                                    });
                                    task.execute(cachePath);
                                }
                                // Flagged so that mergeCacheFile never asks for this file again.
                                markNotFound(AudioCacheService.this, loadedFilename);
                                if ((loadedFilename != null) && (loadedFilename.length() > 0) && (cacheMaps != null)) {
                                    cacheMaps.remove(loadedFilename);
                                }
                            }
                        }
                        // LOADED carries the merged file's name, not the current one.
                        if (changed) {
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(loadedFilename);
                        }
                    } else {
                        // A plain load applies only when its name is still the current file;
                        // otherwise the result is dropped.
                        if (loadedFilename.equals(currentFilename)) {
                            // The name is normally already registered by switchToFile, so this
                            // adopts the registry's map. Entries gathered while loading are merged
                            // in, unless it is the very same object.
                            switchToFile(loadedFilename, true);
                            if (loadedFilename.equals(pendingFilename)) {
                                pendingFilename = "";
                            }
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(loadedFilename);
                            // Cleared so a later load of the same name is not skipped by
                            // startLoading.
                            loadingFilename = "";
                        }
                    }
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String loadedFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
                // Only the load in flight counts. Merge loads never set loadingFilename, so their
                // CANCELLED broadcasts produce no event.
                if ((loadedFilename != null) && (loadedFilename.equals(loadingFilename))) {
                    broadcastCancelled(loadedFilename);
                    loadingFilename = "";
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String loadedFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
                boolean mergeAndRemove = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.MERGE_AND_DELETE", false);
                // A merge source that does not exist is only flagged so it is skipped next time;
                // clients are not told.
                if (mergeAndRemove) {
                    markNotFound(AudioCacheService.this, loadedFilename);
                } else {
                    if ((loadedFilename != null) && (loadedFilename.equals(loadingFilename))) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String loadedFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
                boolean mergeAndRemove = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.MERGE_AND_DELETE", false);
                // Errors from merge loads are ignored; only the plain load in flight reports
                // ERROR.
                if (!mergeAndRemove) {
                    if ((loadedFilename != null) && (loadedFilename.equals(loadingFilename))) {
                        broadcastError();
                        loadingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles saver results. Each result counts only when it matches savingFilename, and then a
     * queued pendingFilename load is started.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev718639.app837359.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String savedFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
                if ((savedFilename != null) && (savedFilename.equals(savingFilename))) {
                    // The time the save started, so a change made while it ran stays unsaved.
                    lastSaveTime = intent.getLongExtra("com.ixlerel.dev718639.app837359.extra.TIMESTAMP", 0L);
                    // Clients get their own SAVED event naming the file.
                    Intent saveIntent = new Intent();
                    saveIntent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.SAVED");
                    saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    saveIntent.putExtra("com.ixlerel.dev718639.app837359.extra.FILENAME", savedFilename);
                    localBroadcastManager.sendBroadcast(saveIntent);
                    // Cleared before the queued load starts, so a new save of any name can begin.
                    savingFilename = "";
                    if ((pendingFilename != null) && (pendingFilename.length() > 0)) {
                        startLoading(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                // A cancelled save leaves lastSaveTime unchanged, so the map stays unsaved and the
                // next saveIfChanged tries again.
                String savedFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
                if ((savedFilename != null) && (savedFilename.equals(savingFilename))) {
                    broadcastCancelled(savedFilename);
                    savingFilename = "";
                    if ((pendingFilename != null) && (pendingFilename.length() > 0)) {
                        startLoading(pendingFilename);
                        pendingFilename = "";
                    }
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                // A failed save likewise leaves the map unsaved and reports only the generic ERROR
                // event.
                String savedFilename = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.FILENAME");
                if ((savedFilename != null) && (savedFilename.equals(savingFilename))) {
                    broadcastError();
                    savingFilename = "";
                    if ((pendingFilename != null) && (pendingFilename.length() > 0)) {
                        startLoading(pendingFilename);
                        pendingFilename = "";
                    }
                }
            }
        }
    }

    /**
     * Handles results of the AudioCacheUpdater jobs started for downloads tagged with another
     * cache file. Only keys still pending affect activeDownloads.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.KEY");
                if ((key != null) && (key.length() > 0)) {
                    String path = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.PATH");
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", false);
                    // Fires the autoplay PendingIntent when the broadcast carries one; a cancelled
                    // one is ignored.
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // Nothing.
                            }
                        }
                    }
                    // A pending key is cleared and counted down, and a non-pending key only gets
                    // the DOWNLOADED event. In both cases clients hear about it.
                    boolean pendingUpdate = (isPending(key));
                    if (pendingUpdate) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, path);
                        activeDownloads--;
                        if (activeDownloads <= 0) {
                            activeDownloads = 0;
                            saveIfChanged();
                            stopForeground(true);
                        }
                    } else {
                        broadcastDownloaded(key, path);
                    }
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.KEY");
                // Cancelled or failed updates matter only for pending keys, and clients get no
                // event for them.
                if ((key != null) && (key.length() > 0) && (isPending(key))) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            } else if ("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev718639.app837359.extra.KEY");
                if ((key != null) && (key.length() > 0) && (isPending(key))) {
                    if (pendingDownloads != null) {
                        pendingDownloads.remove(key);
                        if (pendingDownloads.isEmpty()) {
                            pendingDownloads = null;
                        }
                    }
                    activeDownloads--;
                    if (activeDownloads <= 0) {
                        activeDownloads = 0;
                        saveIfChanged();
                        stopForeground(true);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: the status listener and every receiver registration below use it.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O onward. The channel must exist before the
        // first foreground notification on it, and it is kept quiet: low importance, hidden on the
        // lock screen, no badge, lights or vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("audio_cache",
                    getString(R.string.audio_manager_notification_channel),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }
        // Replaces a null map or AudioCacheMap.EMPTY with a fresh map before installing the status
        // listener.
        if ((cache == null) || (cache == AudioCacheMap.EMPTY)) {
            cache = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteCallback);
        }
        cache.statusListener = statusCallback;
        // Each receiver is registered only when its field is null, so a second onCreate on the
        // same instance does not register it twice.
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev718639.app837359.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new FileDownloaderReceiver();
            localBroadcastManager.registerReceiver(fileDownloaderReceiver, filter);
        }
        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev718639.app837359.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev718639.app837359.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev718639.app837359.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            localBroadcastManager.registerReceiver(saverReceiver, filter);
            // Reset along with registration so that no stale name matches the first saver
            // broadcast.
            savingFilename = "";
        }
        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            filter.addAction("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev718639.app837359.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            localBroadcastManager.registerReceiver(loaderReceiver, filter);
            // Same for loads: the first loader broadcast must not match a stale name.
            loadingFilename = "";
        }
        if (updaterReceiver == null) {
            IntentFilter filter = new IntentFilter("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.SAVED");
            filter.addAction("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.CANCELLED");
            filter.addAction("com.ixlerel.dev718639.app837359.AudioCacheUpdater.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            localBroadcastManager.registerReceiver(updaterReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first so that no result broadcast reaches a half-torn-down
        // service.
        if (fileDownloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFilename = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFilename = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }
        // Any last save runs in the saver service after this one is gone, and startSaving keeps
        // the map in the registry.
        saveIfChanged();
        // The map may live on in the registry, so its listeners are detached to stop callbacks
        // into this destroyed service.
        if (cache != null) {
            cache.statusListener = null;
            cache.deleteListener = null;
        }
        cache = null;
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again later.
        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * This method and the three below forward to the current map and do nothing once onDestroy has
     * set it to null.
     */
    public final void setStatus(final String key, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setStatus(key, status);
        }
    }

    public final void setProgress(final String key, int progress) {
        if (cache != null) {
            cache.setProgress(key, progress);
        }
    }

    public final void setProgressAndStatus(final String key, int total, CacheItem.CacheState status) {
        if (cache != null) {
            cache.setProgressAndStatus(key, total, status);
        }
    }

    public final void setDownloaded(final String key, boolean downloaded) {
        if (cache != null) {
            cache.setDownloaded(key, downloaded);
        }
    }

    /**
     * Returns true when the URI is already pending, already on disk (with overwrite off), or when
     * a download was just started. It returns false for a null or empty URI, when there is no map,
     * or when caching is disabled.
     */
    public final boolean download(final String fromUri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent) {
        boolean res = false;
        if (isPending(fromUri)) {
            res = true;
        } else {
            // Built before any branch, with the shared builder's leftover text cleared, although
            // only a started download uses it.
            NotificationCompat.Builder builder = getNotificationBuilder();
            Notification notification = builder.setContentText("")
                    .build();
            if ((cache != null) && (fromUri != null) && (fromUri.length() > 0)) {
                // A recorded download whose file has vanished falls through and is downloaded
                // again. With overwrite the check is skipped entirely.
                if ((!overwrite) && (cache.isDownloaded(fromUri))) {
                    String toPath = cache.getFilePath(fromUri);
                    if (new File(toPath).exists()) {
                        cache.setStatus(fromUri, CacheItem.CacheState.READY);
                        broadcastAlreadyInCache(fromUri, toPath);
                        res = true;
                    }
                }
                if (!res) {
                    // Caching may be disabled in AudioSettings, in which case nothing is queued
                    // and the result stays false.
                    boolean canDownload = AudioSettings.isCacheEnabled();
                    if (canDownload) {
                        // QUEUED lasts until the downloader's DOWNLOADING broadcast moves the
                        // entry on.
                        cache.setStatus(fromUri, CacheItem.CacheState.QUEUED);
                        String cacheDirPath = cache.getCacheDirPath();
                        File cacheDir = new File(cacheDirPath);
                        // The result of mkdirs is ignored; an existing directory is fine.
                        cacheDir.mkdirs();
                        // The file name must be stored before getFilePath is called, so that
                        // TO_PATH points at the new file.
                        String fileName = cache.createFileName(fromUri);
                        cache.setFileName(fromUri, fileName);
                        Intent intent = new Intent(this, FileDownloader.class);
                        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
                        intent.putExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH", cache.getFilePath(fromUri));
                        intent.putExtra("com.ixlerel.dev718639.app837359.extra.ACCEPT_HEADER", "audio/*");
                        intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY", autoplay);
                        // Tagged with the current name so the broadcasts are recognised as
                        // belonging to this map, even if the entry is no longer in it.
                        intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUDIO_CACHE_FILENAME", currentFilename);
                        long nowMillis = System.currentTimeMillis();
                        intent.putExtra("com.ixlerel.dev718639.app837359.extra.TIMESTAMP", nowMillis);
                        if (autoplayIntent != null) {
                            intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUTOPLAY_INTENT", autoplayIntent);
                        }
                        // The downloader always gets false; the overwrite argument only decides
                        // whether the on-disk check above is skipped.
                        intent.putExtra("com.ixlerel.dev718639.app837359.extra.OVERWRITE", false);
                        ArrayList<String> unacceptableMimeTypes = new ArrayList<>();
                        unacceptableMimeTypes.add("text/html");
                        intent.putStringArrayListExtra("com.ixlerel.dev718639.app837359.extra.UNACCEPTABLE_MIME_TYPES",
                                unacceptableMimeTypes);
                        // Enters the foreground and raises activeDownloads before the downloader
                        // starts, and marks the URI pending so its outcome counts it back down.
                        showForeground(notification);
                        startService(intent);
                        addPendingDownload(fromUri);
                        res = true;
                    }
                }
            }
        }
        return res;
    }

    /**
     * A plain download: no overwrite and no autoplay.
     */
    public final boolean startDownload(final String fromUri) {
        return download(fromUri, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING entries are cancelled. The status changes later, when the
     * downloader broadcasts CANCELLED.
     */
    public final void cancelDownload(final String fromUri) {
        if ((cache != null) && (fromUri != null) && (fromUri.length() > 0)) {
            CacheItem.CacheState status = cache.getStatus(fromUri);
            if ((status == CacheItem.CacheState.QUEUED) || (status == CacheItem.CacheState.DOWNLOADING)) {
                Intent intent = new Intent("com.ixlerel.dev718639.app837359.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
                long nowMillis = System.currentTimeMillis();
                intent.putExtra("com.ixlerel.dev718639.app837359.extra.TIMESTAMP", nowMillis);
                intent.putExtra("com.ixlerel.dev718639.app837359.extra.AUDIO_CACHE_FILENAME", currentFilename);
                startService(intent);
            }
        }
    }

    /**
     * Returns true whenever caching is enabled and the map records the URI as downloaded, even if
     * the deletion later fails; that failure arrives as an ERROR event. A file already missing
     * from disk is simply marked not downloaded, with no broadcast.
     */
    public final boolean deleteCachedFile(final String fromUri) {
        boolean result = false;
        if ((cache != null) && (fromUri != null) && (fromUri.length() > 0)) {
            boolean canDelete = AudioSettings.isCacheEnabled();
            if (canDelete) {
                boolean availableForDelete = cache.isDownloaded(fromUri);
                if (availableForDelete) {
                    result = true;
                    final String path = cache.getFilePath(fromUri);
                    if ((path != null) && (path.length() > 0)) {
                        File file = new File(path);
                        if (file.exists()) {
                            // Captured so the callback updates the map that owned the file even if
                            // the current map is switched or cleared before the delete ends.
                            final AudioCacheMap deleteCache = cache;
                            FileDeleteTask task = new FileDeleteTask(new FileDeleteTask.Callback() {
                                @Override
                                public void onComplete(boolean success) {
                                    if (success) {
                                        deleteCache.setDownloaded(fromUri, false);
                                        deleteCache.setStatus(fromUri, CacheItem.CacheState.READY);
                                        broadcastDeleted(fromUri, path);
                                    } else {
                                        broadcastErrorMessage(fromUri, getString(R.string.unable_to_delete_file, path));
                                    }
                                }
                            });
                            task.execute(path);
                        } else {
                            cache.setDownloaded(fromUri, false);
                            cache.setStatus(fromUri, CacheItem.CacheState.READY);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns CacheItem.empty() when there is no map, so callers never receive null from this
     * method.
     */
    public final CacheItem getItem(final String key) {
        CacheItem res;
        if (cache != null) {
            res = cache.getItem(key);
        } else {
            res = CacheItem.empty();
        }
        return res;
    }

    public final boolean hasItem(final String key) {
        boolean res = false;
        if (cache != null) {
            res = cache.hasItem(key);
        }
        return res;
    }

    public final boolean isDownloaded(final String key) {
        boolean res = false;
        if (cache != null) {
            res = cache.isDownloaded(key);
        }
        return res;
    }

    /**
     * This getter and the two below return "" when there is no map.
     */
    public final String getFilePath(final String key) {
        String res = "";
        if (cache != null) {
            res = cache.getFilePath(key);
        }
        return res;
    }

    public final String getFileName(final String key) {
        String res = "";
        if (cache != null) {
            res = cache.getFileName(key);
        }
        return res;
    }

    public final String getCacheDirPath() {
        String res = "";
        if (cache != null) {
            res = cache.getCacheDirPath();
        }
        return res;
    }

    /**
     * Asks the loader to merge another cache file into the current map and delete it. Files
     * flagged as not found and the current file itself are skipped. The outcome arrives as a
     * MERGE_AND_DELETE broadcast and never touches loadingFilename.
     */
    public final void mergeCacheFile(String filename) {
        if (filename.length() > 0) {
            boolean previouslyNotFound = false;
            SharedPreferences prefs = getSharedPreferences("AudioCacheService", Context.MODE_PRIVATE);
            if (prefs != null) {
                previouslyNotFound = prefs.getBoolean("notfound_" + filename, false);
            }
            if ((!previouslyNotFound) && (!filename.equals(currentFilename))) {
                Intent intent = new Intent(this, AudioCacheLoader.class);
                intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILENAME", filename);
                intent.putExtra("com.ixlerel.dev718639.app837359.extra.MERGE_AND_DELETE", true);
                startService(intent);
            }
        }
    }

    /**
     * Switching away from a named file registers and saves that file's map first. Choosing the
     * current name again does nothing.
     */
    public final void useCacheFile(String filename) {
        if (filename.length() > 0) {
            boolean switchFile = true;
            boolean saveCurrent = false;
            if (cache != null) {
                if (filename.equals(currentFilename)) {
                    switchFile = false;
                } else if ((currentFilename != null) && (currentFilename.length() > 0)) {
                    registerCache(currentFilename, cache);
                    saveFile(currentFilename);
                } else {
                    // No current file yet: keep the entries collected so far.
                    saveCurrent = true;
                }
            }
            if (switchFile) {
                switchToFile(filename, saveCurrent);
            }
        }
    }

    /**
     * Null-safe in both the set and the URI, since the set is null whenever nothing is pending.
     */
    final boolean isPending(String fromUri) {
        boolean res = false;
        if ((pendingDownloads != null) && (fromUri != null)) {
            res = pendingDownloads.contains(fromUri);
        }
        return res;
    }

    /**
     * Generic error: the FILE extra is "" and there is no message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Error tied to one key, carrying a message that can be shown as it is.
     */
    final void broadcastErrorMessage(String key, String errorMessage) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.ERROR_MESSAGE", errorMessage);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Like every helper below, this sends a local broadcast with CATEGORY_DEFAULT, which the
     * filters of the receiving components must include.
     */
    final void broadcastLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastCancelled(String filename) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FILENAME", filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastAlreadyInCache(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDownloaded(String fromUri, String toPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH", toPath);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The old path travels under the TO_PATH key, the same key DOWNLOADED uses.
     */
    final void broadcastDeleted(String fromUri, String oldPath) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev718639.app837359.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.FROM_URI", fromUri);
        intent.putExtra("com.ixlerel.dev718639.app837359.extra.TO_PATH", oldPath);
        localBroadcastManager.sendBroadcast(intent);
    }

}
