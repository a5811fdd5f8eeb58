/*
 * Runs playlist work as an IntentService, so each LOAD, EXPAND or SAVE intent is handled one at a
 * time on a single worker thread. LOAD reads a file through PlaylistLoader, rejects it if too old,
 * and stores the result in the static currentPlaylist. EXPAND builds a new playlist from that
 * one's metadata plus four string-array resources, and may then save it. SAVE writes
 * currentPlaylist through a fresh PlaylistLoader. CANCEL is caught in onStartCommand on the main
 * thread, and the worker checks the shared volatile flags after each step. Each state change is
 * kept in a field and also written to SharedPreferences, so the static is* methods can read it
 * from other components, and results go out as local broadcasts.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.ixlerel.dev718639.app837359.Playlist.Builder;
import com.ixlerel.dev718639.app837359.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595078120_0ade833d96_PlaylistManager extends IntentService {

    /*
     * Action IDs for start service intents. All intents need to
     * have a proper action even if cancelling the current action.
     */

    static final String ACTION_PREFIX = "com.ixlerel.dev718639.app837359.Audioplayer_1595078120_0ade833d96.PlaylistManager.";
    /**
     * Each action is the shared prefix plus "action." and a verb, and onHandleIntent matches it
     * with equals, so an intent must carry the exact string.
     */
    private static final String ACTION_LOAD = ACTION_PREFIX + "action" + ".LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action" + ".EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action" + ".SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action" + ".CANCEL";

    /*
     * Data
     */

    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the playlist outlives this service instance, which ends once its queue is empty;
     * setCurrentPlaylist and getCurrentPlaylist reach it without a running service.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced on every load and save; volatile because onStartCommand and onDestroy read it on
     * the main thread while the worker thread writes it.
     */
    private volatile PlaylistLoader loader;
    private volatile Builder expander;
    /**
     * Set only by a CANCEL intent and never cleared here, so later LOAD or EXPAND intents handled
     * by this instance end as cancelled.
     */
    private volatile boolean cancelled;

    /*
     * Broadcasters
     */

    private android.support.v4.content.LocalBroadcastManager broadcastManager;
    /**
     * Set in onCreate, which runs before any intent is handled, so the broadcast helpers can use
     * it.
     */
    private static final String BCAST_PREFIX = ACTION_PREFIX + "broadcast" + ".";
    private static final String BCAST_PLAYLIST_LOADED = BCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BCAST_PLAYLIST_NOT_LOADED = BCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BCAST_PLAYLIST_EXPANDED = BCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BCAST_PLAYLIST_SAVED = BCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BCAST_ERROR = BCAST_PREFIX + "ERROR";

    /*
     * Intent data (extras) names. These use a shorter prefix than the actions.
     */

    private static final String EXTRA_PREFIX = "com.ixlerel.dev718639.app837359.PlaylistManager." + "extra" + ".";
    /**
     * Used both to read incoming intents and to label outgoing broadcasts, so receivers read the
     * filename under the same key.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";

    /*
     * Preferences
     */

    private static final String PREFERENCES_FILE = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    /**
     * The one key under which setStatus stores the status name and readStatus reads it back.
     */
    private static final String PREF_STATUS = "STATUS";

    public Audioplayer_1595078120_0ade833d96_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1595078120_0ade833d96_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader is left alone, so a save in progress is not marked
        // cancelled; any other running or pending load is.
        if (status != PlaylistStatus.SAVING &&
            loader != null &&
            (loader.isRunning() || loader.isPending())) {
            loader.state = PlaylistLoader.State.CANCELLED;
        }
        if (expander != null &&
            (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before the file is read, so isLoading returns true for the
                // whole read.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // A cancel can arrive through onStartCommand while loadPlaylist is still
                    // running, so all three flags are checked after it returns; an expander left
                    // from an earlier EXPAND counts too.
                    if (cancelled ||
                        (loader != null && loader.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // currentPlaylist is replaced only on success, so a failed or stale load
                        // keeps the previous playlist.
                        currentPlaylist = playlist;
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    } else {
                        // Status could be NOT_FOUND, ERROR_LOADING, STALE or still LOADING
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status name gives the reason; for example STALE when the file is
                        // older than the max age.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Reached when the filename extra is missing or empty.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isLoading and isSaving both return true from here
                // on.
                setStatus(PlaylistStatus.EXPANDING);
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }
                String playlistId = currentPlaylist.id;
                Playlist playlist = null;
                // A missing resource ID comes back as 0, so callers must supply all four arrays.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A null filename passes the first test, since "" never equals null, but
                // savePlaylist then rejects it and reports ERROR_SAVING.
                boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                } else {
                    if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // The builder starts from the current id and title, and the lines
                            // below copy the other metadata, so only the track list differs.
                            expander = new Builder(currentPlaylist.id, currentPlaylist.title);
                            if (expander != null) {
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypesStr = res.getStringArray(trackTypesResId);
                                expander.author = currentPlaylist.author;
                                expander.description = currentPlaylist.description;
                                expander.artwork = currentPlaylist.artwork;
                                expander.genre = currentPlaylist.genre;
                                expander.className = currentPlaylist.className;
                                // The four arrays are handed over together, in the order files,
                                // titles, descriptions, track types.
                                playlist = expander.addTracks(filenames, titles, descriptions, trackTypesStr).build();
                            }
                        }
                    }
                }

                // expander.cancel() from onStartCommand can land during build, so the cancel is
                // checked before the result is used.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (playlist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService gets currentPlaylist here, before it is replaced by the
                    // expanded playlist two lines below.
                    AudioService.onPlaylistExpanded(currentPlaylist);
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BCAST_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    currentPlaylist = playlist;
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcastIntent);
                    // The save runs on the same worker thread after the EXPANDED broadcast, moving
                    // the status to SAVING, then SAVED or ERROR_SAVING.
                    if (saveAfterExpanding) {
                        savePlaylist(playlist, filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Save the current playlist to the given filename
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no current playlist or no filename, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing, cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
        // the running load or expand at once instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (loader != null) {
                loader.state = PlaylistLoader.State.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Asks the service to stop; onDestroy then cancels any loader or expander that is
            // still active.
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Intent builder for: PlaylistManager.ACTION_LOAD
     *
     * @param name the playlist file name
     * @return the intent
     */
    static Intent createLoadIntent(final Context context, final String name) {
        // An explicit intent that names this class, so only this service gets it.
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595078120_0ade833d96_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, name);
        // A max age of 0 turns off the staleness check, so a playlist loaded this way is never
        // STALE.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    /**
     * Lets callers install a playlist without a LOAD, for example before EXPAND or SAVE.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1595078120_0ade833d96_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename; every path that does not return early
     * ends at ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so onStartCommand can reach it; onDestroy skips it while the
            // status is SAVING.
            loader = new PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(filename);
                // Returning here skips the error report below.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Returns the playlist or null, and sets a status giving the reason for a null.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        loader = new PlaylistLoader();
        if (loader != null) {
            try {
                // Taken before the read, so age is measured from the moment the load started.
                long timeNow = System.currentTimeMillis();
                loader.load(this, filename);
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // A cancelled or failed load returns null; a cancel sets no status here, a failure
                // has set ERROR_LOADING above.
                if (loader.isCancelled() || loader.isFailed()) {
                    return null;
                }
                long age = timeNow - loader.timestamp;
                // Example: a max of 86400000 and a file stamped 90000000 ms before timeNow gives
                // an age above the max, so the result is STALE; a stamp later than timeNow gives a
                // negative age and is also STALE.
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return null;
                }
                Playlist playlist = loader.createPlaylist(this);
                // FRESH is set only after the playlist passes the age check and has been built.
                setStatus(PlaylistStatus.FRESH);
                AudioService.onPlaylistLoaded(playlist);
                return playlist;
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to give NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Reached only when an exception was caught above.
        return null;
    }

    /**
     * The field feeds the broadcasts sent from this instance, and the stored copy feeds the static
     * readers.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.saveStatus(PREF_STATUS, status);
    }

    private void saveStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                prefsEditor.commit();
            }
        }
    }

    private void broadcastPlaylistSaved(final String filename) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BCAST_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * EXTRA_STATUS comes from the current status, so callers set the status before calling this.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(final ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoading(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // Counts EXPANDING as loading too.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // Also true while EXPANDING, since an expand can end with a save.
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gives UNKNOWN when no status has been stored; otherwise it maps the enum name written by
     * saveStatus back with valueOf.
     */
    private static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Null until a load succeeds or setCurrentPlaylist is called.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
}
