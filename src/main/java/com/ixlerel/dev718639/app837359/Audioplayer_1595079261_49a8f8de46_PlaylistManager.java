/*
 * Runs playlist load, expand and save jobs one at a time on a background worker thread and reports
 * each outcome as a local broadcast. LOAD reads a saved playlist and keeps it only if it is young
 * enough. EXPAND rebuilds the current playlist with tracks from four string-array resources and
 * may save the result, and SAVE writes the current playlist to a file. The static currentPlaylist
 * links these jobs and callers: a successful load or expand replaces it before broadcasting, and
 * expand and save read it. Each status change is also written to shared preferences, so the static
 * isLoading, isSaving and isExpanding checks can read it through any context, and a CANCEL intent
 * acts on arrival by marking the running loader or builder as cancelled.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1595079261_49a8f8de46_PlaylistManager extends IntentService {

    private static final String PREFIX = "com.ixlerel.dev718639.app837359.Audioplayer_1595079261_49a8f8de46.PlaylistManager.";
    // Extras use a shorter prefix than actions and broadcasts.
    private static final String EXTRA_PREFIX = "com.ixlerel.dev718639.app837359.PlaylistManager.";
    /**
     * Name of the preferences file that holds the single "STATUS" key; saveStatusPref writes it
     * and the static loadStatus reads it, so both must use the same name.
     */
    private static final String PREFS_NAME = "com.ixlerel.dev718639.app837359.Audioplayer_1595079261_49a8f8de46.PlaylistManager";
    private static final String FILENAME = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * Age limit for an accepted playlist in milliseconds; zero or a negative value turns off the
     * age check in loadPlaylist.
     */
    private static final String MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
    private static final String LOAD = PREFIX + "action.LOAD";
    private static final String SAVE = PREFIX + "action.SAVE";

    private static final String EXPAND = PREFIX + "action.EXPAND";
    private static final String FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
    private static final String TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

    /**
     * Boolean extra for EXPAND; when true and FILENAME isn't empty, the expanded playlist is
     * written to that file after the PLAYLIST_EXPANDED broadcast.
     */
    private static final String SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
    public static final String PLAYLIST_LOADED = PREFIX + "broadcast.PLAYLIST_LOADED";
    public static final String PLAYLIST_NOT_LOADED = PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_SAVED = PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String PLAYLIST_EXPANDED = PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    /**
     * Carries status.name() in error and not-loaded broadcasts so receivers can tell NOT_FOUND,
     * STALE, cancelled and failure cases apart.
     */
    private static final String STATUS = EXTRA_PREFIX + "extra.STATUS";

    private static final String ERROR = PREFIX + "broadcast.ERROR";

    /**
     * Handled in onStartCommand on the main thread, not on the worker thread, so it can interrupt
     * a job that is already running.
     */
    private static final String CANCEL = PREFIX + "action.CANCEL";
    /**
     * Set only by CANCEL and never cleared, so once it is set any later LOAD or EXPAND handled by
     * this same service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Held in volatile fields because the main thread (onStartCommand, onDestroy) cancels them
     * while the worker thread runs them; loader holds either the current load or the current save.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.Builder builder;
    private LocalBroadcastManager broadcastManager;

    /**
     * Static, so it stays set between service instances and can be read through
     * getCurrentPlaylist; broadcastLoaded, broadcastExpanded and setCurrentPlaylist write it.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1595079261_49a8f8de46_PlaylistManager() {
        super(Audioplayer_1595079261_49a8f8de46_PlaylistManager.class.getSimpleName());
    }

    /**
     * Sets a max age of 0, so loadPlaylist accepts the saved playlist however old it is; without
     * this extra the limit would default to one day.
     */
    static Intent createLoadIntent(Context context, String fileName) {
        Intent intent = new Intent(LOAD, null, context, Audioplayer_1595079261_49a8f8de46_PlaylistManager.class);
        intent.putExtra(FILENAME, fileName);
        intent.putExtra(MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here because the broadcast helpers use it on the worker thread, and onCreate
        // runs before any intent is handled.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader that is saving is left to finish; the loader is marked cancelled only while
        // status isn't SAVING.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending()))
            loader.state = Playlist.PlaylistLoader.State.CANCELLED;
        if (builder != null && (builder.isPending() || builder.isRunning()))
            builder.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra(FILENAME);
                // Default when the extra is missing: 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                // A missing or empty name fails before any loader is made, so the error broadcast
                // carries no playlist id.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                    return;
                }

                Playlist playlist = loadPlaylist(fileName, maxAge);
                // A cancel can arrive from the main thread while the load runs, so both the flag
                // and the loader's own state are checked before any success broadcast.
                if (cancelled || ((loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled()))) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(fileName, null);
                    return;
                }
                // A null result reports the status that loadPlaylist left, such as NOT_FOUND,
                // STALE or ERROR_LOADING, through the STATUS extra.
                if (playlist != null) {
                    broadcastLoaded(fileName, playlist);
                }
                else {
                    broadcastNotLoaded(fileName);
                }
            }
            else if (EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This local shadows the field: the field gets the same object so CANCEL can reach
                // it, while the local stays null when resources are unavailable, and building is
                // then skipped.
                Playlist.Builder builder = null;
                Resources res = null;
                String[] files;
                String[] titles;
                String[] descriptions;
                String[] trackTypes;
                boolean save = false;

                // EXPAND works on whatever LOAD or setCurrentPlaylist last stored; when nothing is
                // stored it fails at once.
                Playlist playlist = Audioplayer_1595079261_49a8f8de46_PlaylistManager.currentPlaylist;
                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                final String playlistId = playlist.id;

                // Each id defaults to 0 when missing; getStringArray throws
                // Resources.NotFoundException for an id that doesn't exist, so callers must supply
                // all four.
                int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                String fileName = intent.getStringExtra(FILENAME);

                // A null file name still passes this test; savePlaylist then rejects it with
                // ERROR_SAVING after the expand has succeeded.
                if (!"".equals(fileName) &&
                        intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false))
                        save = true;

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlist.id);
                    return;
                }
                else {
                    res = getResources();
                    if (res != null) {
                        final Playlist.Builder newBuilder = new Playlist.Builder(playlist.id, playlist.title);
                        // Stored before the resource arrays are read, so a CANCEL arriving during
                        // the rest of the expand can cancel this builder.
                        this.builder = newBuilder;
                        if (newBuilder != null) {
                            builder = newBuilder;
                            files = res.getStringArray(filesResId);
                            titles = res.getStringArray(titlesResId);
                            descriptions = res.getStringArray(descriptionsResId);
                            trackTypes = res.getStringArray(trackTypesResId);
                        }
                        else {
                            files = null;
                            titles = null;
                            descriptions = null;
                            trackTypes = null;
                        }
                    }
                    else {
                        files = null;
                        titles = null;
                        descriptions = null;
                        trackTypes = null;
                    }
                }

                if (builder != null) {
                    // Metadata copied from the source playlist; only the id and title go through
                    // the constructor.
                    builder.folder = playlist.folder;
                    builder.source = playlist.source;
                    builder.type = playlist.type;
                    builder.className = playlist.className;
                }

                Playlist expandedPlaylist = null;

                if (builder != null) {
                    expandedPlaylist = builder.
                            addTracks(files, titles, descriptions, trackTypes).
                            build();
                }

                // Tested before the null check, so a build that returns after a CANCEL is reported
                // as CANCELLED_EXPANDING, not ERROR_EXPANDING.
                if (this.builder != null && this.builder.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                if (expandedPlaylist != null) {
                    // broadcastExpanded replaces currentPlaylist with the expanded one, so a later
                    // SAVE writes the expanded tracks.
                    setStatus(PlaylistStatus.EXPANDED);
                    AudioService.onPlaylistExpanded(playlist);
                    broadcastExpanded(expandedPlaylist);
                }
                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Runs after the EXPANDED broadcast, so status then moves through SAVING to SAVED
                // or ERROR_SAVING.
                if (save) {
                    savePlaylist(expandedPlaylist, fileName);
                }
            }
            else if (SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever currentPlaylist holds at this moment; a null playlist ends in
                // ERROR_SAVING.
                savePlaylist(
                        Audioplayer_1595079261_49a8f8de46_PlaylistManager.currentPlaylist,
                        intent.getStringExtra(FILENAME));
            }
            else if (CANCEL.equals(action)) {
                //ignore, handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs when the intent is delivered, before the intent is queued, so it reaches a job
            // the worker is already running.
            if (CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null)
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                if (builder != null)
                    builder.cancel();
                stopSelf();
            }
        }
        // The CANCEL intent is still passed on and queued; onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    private Playlist loadPlaylist(String fileName, long maxAge) {
        Playlist playlist = null;
        // Assigned to the field before load starts, so CANCEL and onDestroy can mark it cancelled
        // during the load.
        loader = new Playlist.PlaylistLoader();
        if (loader == null)
            return playlist;
        try {
            // This value is in milliseconds since the epoch, the same unit as the loader's timestamp and
            // maxAge.
            long nowMillis = System.currentTimeMillis();
            loader.load(this, fileName);
            if (loader.isFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            // A cancelled or failed loader returns null here, so the caller sends a cancelled
            // error or PLAYLIST_NOT_LOADED.
            if (loader.isCancelled() || loader.isFailed())
                return playlist;
            // Example: a now of 1,000,000,000 and a timestamp of 999,000,000 give an age of
            // 1,000,000, which is FRESH under maxAge 86,400,000. A timestamp later than now gives
            // a negative age, which is STALE unless maxAge is 0 or less.
            long playlistAge = nowMillis - loader.timestamp;
            if (maxAge <= 0 || (playlistAge >= 0 && playlistAge <= maxAge)) {
                playlist = loader.createPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
            }
            else
                setStatus(PlaylistStatus.STALE);
        }
        catch (FileNotFoundException e) {
            // Caught before IOException, its superclass, so a missing file is reported as
            // NOT_FOUND rather than as a read error.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    private void savePlaylist(Playlist playlist, String fileName) {
        // Bad input fails before a loader is made, so the field keeps the previous loader.
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);

        // The loader field is reused for saving so onDestroy can see the save through isRunning().
        loader = new Playlist.PlaylistLoader(playlist);
        if (loader == null)
            return;

        try {
            // On success SAVED and PLAYLIST_SAVED follow; an IOException ends with ERROR_SAVING
            // and an error broadcast naming the file.
            loader.save(this, fileName);
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(fileName);
        }
        catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
    }

    /**
     * Updates both the volatile field for this instance and the stored preference for the static
     * checks; routing every status change through here keeps the two in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // commit writes before returning, so a static check made afterwards sees the new value.
        saveStatusPref("STATUS", status);
    }

    private void broadcastLoaded(String fileName, Playlist playlist) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Replaced before sending, so a receiver that calls getCurrentPlaylist gets the playlist
        // named by PLAYLIST_ID.
        currentPlaylist = playlist;
        intent.putExtra(FILENAME, fileName);
        intent.putExtra(PLAYLIST_ID, playlist.id);
        broadcastManager.sendBroadcast(intent);
    }


    private void broadcastError(String fileName, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Reports the status set just before the call, for example CANCELLED_LOADING or
        // ERROR_EXPANDING.
        intent.putExtra(STATUS, status.name());
        if (fileName != null)
            intent.putExtra(FILENAME, fileName);
        if (playlistId != null)
            intent.putExtra(PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastNotLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        intent.putExtra(FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(FILENAME, fileName);
        broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(Playlist expandedPlaylist) {
        if (expandedPlaylist == null)
            return;
        Intent intent = new Intent();
        intent.setAction(PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        currentPlaylist = expandedPlaylist;
        intent.putExtra(PLAYLIST_ID, expandedPlaylist.id);
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isLoading(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        // EXPANDING counts as loading here and as saving in isSaving.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = loadStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored name that isn't in PlaylistStatus
     * makes valueOf throw IllegalArgumentException.
     */
    private static PlaylistStatus loadStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    private void saveStatusPref(String key, PlaylistStatus status) {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs == null)
            return;
        SharedPreferences.Editor editor = prefs.edit();
        if (editor == null)
            return;
        editor.putString(key, status.name());
        editor.commit();
    }

    /**
     * Lets other code set the playlist that EXPAND and SAVE operate on without a LOAD.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Exposes the prefix of action and broadcast names; extra keys use EXTRA_PREFIX, which this
     * doesn't return.
     */
    public static String getPrefix() {
        return PREFIX;
    }
}
