/*
 * Runs playlist load, expand and save requests one at a time on the worker thread of an
 * IntentService, and reports each outcome as a local broadcast. Every step writes its status both
 * to a volatile field and to shared preferences, so the static isLoading, isSaving and isExpanding
 * checks can read progress from any context. A static current playlist links the steps: load and
 * expand set it, and expand and save read it, so expanding or saving requires an earlier
 * successful load or a setCurrentPlaylist call. Cancel requests bypass the queue in onStartCommand
 * by flagging the running loader or builder, which the worker checks once the current step
 * returns.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595005463_ab6d11942d_PlaylistManager extends IntentService {
    /**
     * Request actions and result broadcasts share this prefix, while the extras keys below use a
     * different, fixed prefix.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev718639.app837359.Audioplayer_1595005463_ab6d11942d.PlaylistManager.";
    private android.support.v4.content.LocalBroadcastManager localBroadcastManager;

    /**
     * Static, so it outlives each service instance and is shared with callers of the static
     * accessors.
     */
    private static Playlist currentPlaylist = null;

    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String FILENAME_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME";
    private static final String FILES_RES_ID_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILES_RES_ID";
    private static final String TRACK_TYPES_RES_ID_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String TITLES_RES_ID_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String SAVE_AFTER_EXPANDING_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String STATUS_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.STATUS";
    private static final String PLAYLIST_ID_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.PLAYLIST_ID";
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String STATUS_NAME = "STATUS";
    private static final String SHARED_PREFERENCES_NAME = "com.ixlerel.dev718639.app837359.Audioplayer_1595005463_ab6d11942d.PlaylistManager";

    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, used only when a load intent has no max-age
     * extra.
     */
    private static final long MAX_AGE_MILLISECS_DEFAULT = 24L * 60L * 60L * 1000L;

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.Builder playlistExpander;
    private volatile boolean cancelled;

    /**
     * The field feeds the STATUS_EXTRA of broadcasts, and the stored copy serves the static
     * readers, which have no service instance.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(STATUS_NAME, status);
    }

    public Audioplayer_1595005463_ab6d11942d_PlaylistManager() {
        super("Audioplayer_1595005463_ab6d11942d_PlaylistManager");
    }

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595005463_ab6d11942d_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, filename);
        // Zero turns off the age check in loadPlaylist, so intents built here accept a stored
        // playlist of any age.
        intent.putExtra(MAX_AGE_MILLISECS_EXTRA, 0L);
        return intent;
    }

    /**
     * Returns a playlist only if the load was neither cancelled nor failed and passed the age
     * check. Otherwise it returns null with STALE, NOT_FOUND or ERROR_LOADING set. A cancelled
     * load that throws nothing leaves the previous status in place.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) return null;
        Playlist playlist = null;
        try {
            // The time is taken before loading, so the time spent loading is not counted in the
            // age. Example: timestamp 1,000 and now 86,402,000 give an age of 86,401,000, which
            // exceeds the 86,400,000 default and yields STALE.
            final long currentTimeMillis = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            // A failed load sets ERROR_LOADING here and then skips the age branch, so null is
            // returned.
            if (playlistLoader.isFailed()) {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            if (!playlistLoader.isCancelled() && !playlistLoader.isFailed()) {
                final long age = currentTimeMillis - playlistLoader.timestamp;
                // A timestamp later than now gives a negative age, which also counts as expired.
                boolean isExpired = age < 0 || age > maxAgeMillis;
                // a non-positive maximum age accepts a playlist of any age
                if (maxAgeMillis > 0 && isExpired) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = playlistLoader.createPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                    // AudioService is told before the LOADED broadcast, which onHandleIntent sends
                    // only afterwards.
                    AudioService.onPlaylistLoaded(playlist);
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist or a null or empty filename goes straight to ERROR_SAVING and an error
     * broadcast, without creating a loader.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean error = false;
        if (playlist == null || filename == null || "".equals(filename)) {
            error = true;
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The save replaces playlistLoader, so onDestroy sees this loader and uses the SAVING
            // status to leave it uncancelled.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) return;
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
            } catch (IOException e) {
                e.printStackTrace();
                error = true;
            }
        }
        if (error) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME_EXTRA, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        SharedPreferences sharedPrefs = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs == null) return;
        SharedPreferences.Editor editor = sharedPrefs.edit();
        if (editor == null) return;
        // The status is stored by enum name and read back with valueOf, so renaming a constant
        // makes an older stored value throw IllegalArgumentException in readStatus.
        editor.putString(key, status.name());
        // commit writes synchronously, so a readStatus that follows this call sees the new value.
        editor.commit();
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status field is read when the broadcast is sent, so receivers get the error state
        // that the caller set just before.
        intent.putExtra(STATUS_EXTRA, status.name());
        if (filename != null) intent.putExtra(FILENAME_EXTRA, filename);
        if (playlistId != null) intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        localBroadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * EXPANDING counts as loading here, and isSaving below counts it as saving too.
     */
    static boolean isLoading(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the last stored status from the shared preferences.
     * @param context Context or ContextWrapper
     * @return The stored status, or UNKNOWN if none is stored.
     */
    private static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(STATUS_NAME))
            result = PlaylistStatus.valueOf(sharedPrefs.getString(STATUS_NAME, PlaylistStatus.UNKNOWN.name()));
        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This is set before any onHandleIntent call, and every broadcast method depends on it.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in the middle of a save is left alone; otherwise a pending or running load is
        // marked cancelled by setting its state directly.
        if (status != PlaylistStatus.SAVING && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent can receive a null intent, which is ignored here.
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(FILENAME_EXTRA);
            // Falls back to the one-day default only when the extra is absent, and
            // createLoadIntent always sets 0.
            final long maxAgeMillis = intent.getLongExtra(MAX_AGE_MILLISECS_EXTRA, MAX_AGE_MILLISECS_DEFAULT);
            if (filename != null && !"".equals(filename)) {
                Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                // The cancel check comes after the load, so a cancel that arrives mid-load
                // discards even a successful result and reports CANCELLED_LOADING.
                if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null &&
                        playlistExpander.isCancelled())
                        ) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else {
                    if (playlist != null) {
                        broadcastLoadPlaylist(playlist, filename);
                    } else {
                        // Reached with STALE, NOT_FOUND or ERROR_LOADING in the status, which the
                        // broadcast carries.
                        broadcastPlaylistNotLoaded(filename);
                    }
                }
            } else {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if (ACTION_EXPAND.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist playlist = currentPlaylist;
            if (playlist != null) {
                final String playlistId = playlist.id;
                // The four array resource ids come from the intent and default to 0, so the caller
                // has to supply all of them.
                final int filesResId = intent.getIntExtra(FILES_RES_ID_EXTRA, 0);
                final int titlesResId = intent.getIntExtra(TITLES_RES_ID_EXTRA, 0);
                final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID_EXTRA, 0);
                final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID_EXTRA, 0);
                final String destFile = intent.getStringExtra(FILENAME_EXTRA);
                // Saving needs the flag and a destFile other than "". A null destFile passes this
                // test, because "".equals(null) is false, and savePlaylist then reports
                // ERROR_SAVING.
                final boolean saveAfterExpanding = !"".equals(destFile) &&
                        intent.getBooleanExtra(SAVE_AFTER_EXPANDING_EXTRA, false);
                Playlist expandedPlaylist = null;
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                } else {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder copies the current playlist's id, title and metadata, then
                        // adds tracks from four parallel string arrays.
                        playlistExpander = new Playlist.Builder(playlist.id, playlist.title);
                        if (playlistExpander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] trackTypes = resources.getStringArray(trackTypesResId);
                            playlistExpander.description = playlist.description;
                            playlistExpander.artwork = playlist.artwork;
                            playlistExpander.author = playlist.author;
                            playlistExpander.copyright = playlist.copyright;
                            playlistExpander.className = playlist.className;
                            expandedPlaylist = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
                        }
                    }
                }
                // A cancel during the build takes priority over any built result.
                if (playlistExpander != null && playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    // This replaces currentPlaylist with the expanded playlist before the optional
                    // save below.
                    broadcastExpandPlaylist(expandedPlaylist);
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, destFile);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
            }
        } else if (ACTION_SAVE.equals(action)) {
            // Saves whatever currentPlaylist holds, and a null playlist ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            Playlist playlist = currentPlaylist;
            final String destFile = intent.getStringExtra(FILENAME_EXTRA);
            savePlaylist(playlist, destFile);
        } else if (ACTION_CANCEL.equals(action)) {
            // cancelling is handled in onStartCommand
        }
    }

    private void broadcastExpandPlaylist(Playlist playlist) {
        if (playlist == null) return;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // currentPlaylist is set before sending, so receivers that call getCurrentPlaylist see the
        // new playlist.
        currentPlaylist = playlist;
        intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS_EXTRA, status.name());
        intent.putExtra(FILENAME_EXTRA, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastLoadPlaylist(Playlist playlist, final String filename) {
        if (playlist == null) return;
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // As in the expand broadcast, the static playlist is updated before receivers are
        // notified.
        currentPlaylist = playlist;
        intent.putExtra(FILENAME_EXTRA, filename);
        intent.putExtra(PLAYLIST_ID_EXTRA, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                if (playlistExpander != null) playlistExpander.cancel();
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
