/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * each chosen by an action string built from ACTION_PREFIX. Every request moves the status through
 * setStatus, which sets the volatile field and also writes the status name to a private shared
 * preference, so the static checks such as isLoadingOrExpanding can read it from any context
 * without a service instance. Results go out as local broadcasts that carry the filename, the
 * playlist id or the status name. The loaded or expanded playlist is kept in the static
 * currentPlaylist, which EXPAND and SAVE requests read as their input, so a load or a
 * setCurrentPlaylist call must come first. CANCEL requests are handled in onStartCommand on the
 * main thread, before they would queue behind running work.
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

/**
 * <p>
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 * <p>
 */
public class Audioplayer_1595010275_be9e4df974_PlaylistManager extends IntentService {

    /**
     * Request actions (LOAD, EXPAND, SAVE, CANCEL) and broadcast actions are all formed by
     * appending a suffix to this prefix.
     */
    private final static String ACTION_PREFIX = "com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager.";

    // Broadcast actions
    private final static String ACTION_PLAYLIST_EXPANDED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private final static String ACTION_PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private final static String ACTION_PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends without a playlist and was not cancelled, such as for a stale, missing
     * or failed file; EXTRA_STATUS tells which case it was.
     */
    private final static String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    /**
     * This broadcast is sent for every failure and every cancellation, so receivers tell the cause
     * apart by the status name in EXTRA_STATUS.
     */
    private final static String ACTION_ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";

    private final static String EXTRA_PLAYLIST_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.PLAYLIST_ID";
    private final static String EXTRA_FILENAME = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME";
    /**
     * Holds PlaylistStatus.name() of the status at broadcast time, which PlaylistStatus.valueOf
     * can turn back into the enum value.
     */
    private final static String EXTRA_STATUS = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.STATUS";

    // The filename of the shared preference file for PlaylistManager, and the preference name storing the status
    private final static String PREF_FILENAME = "com.ixlerel.dev718639.app837359.Audioplayer_1595010275_be9e4df974.PlaylistManager";
    /**
     * The value under this key is a PlaylistStatus name, because readStatus parses it back with
     * valueOf.
     */
    private final static String PREF_STATUS = "STATUS";

    /**
     * Assigned in onCreate, and every broadcast helper sends through it; LocalBroadcastManager
     * delivers only within this app's process.
     */
    private android.support.v4.content.LocalBroadcastManager broadcaster;

    // The current status
    private volatile PlaylistStatus status;

    // Set to true to cancel loading or expanding
    private volatile boolean cancelled;

    // Used to load or save a playlist file
    private volatile Playlist.PlaylistLoader store;
    // Used to expand a playlist
    private volatile Playlist.Builder expander;

    /**
     * Static, so it outlives each service instance; it is the input for EXPAND and SAVE and is
     * replaced by each successful load or expand broadcast.
     */
    private static Playlist currentPlaylist;

    public Audioplayer_1595010275_be9e4df974_PlaylistManager() {
        super("Audioplayer_1595010275_be9e4df974_PlaylistManager");
        // The in-memory status starts as UNKNOWN for each new instance; the status stored in
        // preferences is not read back here.
        status = PlaylistStatus.UNKNOWN;
    }

    /**
     * @return the action prefix used by this intent service
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Static helper method to create an intent to load an existing playlist from a file.
     *
     * @param context the caller's context
     * @param filename the filename of the playlist to load
     * @return the intent for loading the playlist
     */
    static Intent createLoadIntent(Context context, String filename) {
        // The component class is set explicitly, so this intent always starts this service.
        Intent intent = new Intent(ACTION_PREFIX + "action.LOAD", null, context, Audioplayer_1595010275_be9e4df974_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);

        // Make sure the playlist is always loaded
        intent.putExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS", 0L);

        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel loading
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            store.state = Playlist.PlaylistLoader.State.CANCELLED;
        }
        // Cancel expanding
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as each intent arrives, so a cancel takes effect at once instead
        // of waiting behind the request the worker is running.
        if (intent != null && (ACTION_PREFIX + "action.CANCEL").equals(intent.getAction())) {
            // Checked by LOAD after loading and by EXPAND before building; nothing in this class
            // sets it back to false.
            cancelled = true;

            // Cancel loading
            if (store != null) {
                store.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
            // Cancel expanding
            if (expander != null) {
                expander.cancel();
            }

            // stopSelf() with no start id stops the service even while other requests are still
            // queued.
            stopSelf();
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Will handle the loading stuff on a separate worker (non-UI) thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ((ACTION_PREFIX + "action.LOAD").equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Default maximum age is one day
            long maxAgeMillis = intent.getLongExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 3600 * 1000);

            // Sanity check
            if (filename != null && !"".equals(filename)) {
                Playlist result = loadPlaylist(filename, maxAgeMillis);
                // Cancellation is checked first, so a load cancelled after it produced a playlist
                // still reports CANCELLED_LOADING through an ERROR broadcast; expander may be left
                // over from an earlier EXPAND on this instance.
                if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (result != null) {
                    broadcastPlaylistLoaded(result, filename);
                } else {
                    // The status set inside loadPlaylist (STALE, NOT_FOUND or ERROR_LOADING) is
                    // what EXTRA_STATUS carries.
                    broadcastPlaylistNotLoaded(filename);
                }
            } else {
                // A null or empty filename never reaches the loader.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
            }
        } else if ((ACTION_PREFIX + "action.EXPAND").equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // The static playlist is read once, so a concurrent setCurrentPlaylist call does not
            // change the input during expansion.
            Playlist inputPlaylist = currentPlaylist;
            if (inputPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String inputPlaylistId = inputPlaylist.id;
            Playlist resultPlaylist = null;
            // These four ids name string-array resources whose contents are passed to addTracks
            // below.
            int filesId = intent.getIntExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesId = intent.getIntExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsId = intent.getIntExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int tracktypesId = intent.getIntExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A save is requested only when the SAVE_AFTER_EXPANDING extra is true and the
            // filename is not empty; a null filename passes this test and savePlaylist then
            // reports it as ERROR_SAVING.
            boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.ixlerel.dev718639.app837359.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            // Only the flag is checked at this point; a cancel that arrives during the build is
            // caught afterwards through expander.isCancelled().
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, inputPlaylist.id);
                return;
            } else {
                Resources res = getResources();
                if (res == null) {
                    resultPlaylist = null;
                } else {
                    // Stored in the field so that onStartCommand and onDestroy can cancel it from
                    // the main thread.
                    expander = new Playlist.Builder(inputPlaylist.id, inputPlaylist.title);
                    if (expander == null) {
                        resultPlaylist = null;
                    } else {
                        String[] files = res.getStringArray(filesId);
                        String[] titles = res.getStringArray(titlesId);
                        String[] descriptions = res.getStringArray(descriptionsId);
                        String[] tracktypes = res.getStringArray(tracktypesId);

                        // The expanded playlist keeps the input's metadata, while its tracks come
                        // from the resource arrays.
                        expander.description = inputPlaylist.description;
                        expander.artwork = inputPlaylist.artwork;
                        expander.author = inputPlaylist.author;
                        expander.lastModified = inputPlaylist.lastModified;
                        expander.className = inputPlaylist.className;
                        resultPlaylist = expander.addTracks(files, titles, descriptions, tracktypes).build();
                    }
                }
            }

            // A cancel during the build takes priority over a built result and is reported as
            // CANCELLED_EXPANDING.
            if (expander == null || !expander.isCancelled()) {
                if (resultPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);

                    // The input playlist, not the expanded one, is passed to AudioService, and
                    // this happens before broadcastPlaylistExpanded replaces currentPlaylist.
                    AudioService.onPlaylistExpanded(inputPlaylist);

                    broadcastPlaylistExpanded(resultPlaylist);
                    if (saveAfterExpanding) {
                        // The save runs after the EXPANDED broadcast on the same worker thread, so
                        // the status moves from EXPANDED to SAVING and then to SAVED or
                        // ERROR_SAVING.
                        savePlaylist(resultPlaylist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, inputPlaylistId);
                }
            } else {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, inputPlaylistId);
            }
        } else if ((ACTION_PREFIX + "action.SAVE").equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            Playlist inputPlaylist = currentPlaylist;
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // A null currentPlaylist or an empty filename is rejected inside savePlaylist with
            // ERROR_SAVING.
            savePlaylist(inputPlaylist, filename);
        } else if ((ACTION_PREFIX + "action.CANCEL").equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    /**
     * Every status change goes through here, so the field and the stored preference stay in step.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(String pref, PlaylistStatus status) {
        SharedPreferences settings = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(pref, status.name());
                // commit() writes synchronously on the worker thread, so readStatus sees the new
                // value as soon as this returns.
                editor.commit();
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {
        // Replaces any previous loader, including one used for saving, so the cancel paths act on
        // the latest operation.
        store = new Playlist.PlaylistLoader();
        if (store != null) {
            try {
                // The time is taken before load(), so the time spent opening does not count toward
                // the file's age.
                long currentTime = System.currentTimeMillis();
                store.load(this, filename);
                // A failed load sets ERROR_LOADING, skips the age check below and returns null.
                if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

                if (!store.isCancelled() && !store.isFailed()) {
                    // Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
                    // currentTime, the age is above maxAge, so the status becomes STALE and null
                    // is returned; a timestamp in the future gives a negative age and is also
                    // treated as stale.
                    long lastModifiedAge = currentTime - store.timestamp;
                    if (maxAge > 0 && (lastModifiedAge < 0 || lastModifiedAge > maxAge)) {
                        // Playlist is too old!
                        // Return and set status to 'STALE'
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Load the playlist
                        Playlist playlist = store.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        // currentPlaylist is not set here; broadcastPlaylistLoaded sets it later.
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Sanity check
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The loader wraps the playlist in order to write it; replacing the field means
            // onDestroy's SAVING check applies to this loader.
            store = new Playlist.PlaylistLoader(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);
                    broadcastPlaylistSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            // A null playlist, a null filename and an empty filename are each reported as
            // ERROR_SAVING with an ERROR broadcast.
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Static, so callers can read the last stored status without a service instance; a missing key
     * gives UNKNOWN.
     */
    private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = contextWrapper.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(settings.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * True only for the two in-progress states LOADING and EXPANDING; a state such as SAVING or
     * STALE gives false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Lets callers supply the input for a later EXPAND or SAVE request.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    private void broadcastPlaylistLoaded(Playlist p, String filename) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before the broadcast is sent, so receivers that call
            // getCurrentPlaylist get the new playlist.
            currentPlaylist = p;
            intent.putExtra(EXTRA_FILENAME, filename);
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);

            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistNotLoaded(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status.name() reports the outcome that loadPlaylist set.
        intent.putExtra(EXTRA_STATUS, status.name());
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastPlaylistExpanded(Playlist p) {
        if (p != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = p;
            intent.putExtra(EXTRA_PLAYLIST_ID, p.id);

            broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);

        broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(ACTION_ERROR_BROADCAST);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // status must already hold the failure state, so every caller sets it before calling this
        // method.
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        broadcaster.sendBroadcast(intent);
    }
}
