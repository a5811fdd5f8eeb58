/*
 * Runs playlist work one intent at a time on the IntentService worker thread. LOAD reads a
 * playlist file and checks its age. EXPAND rebuilds the current playlist with tracks taken from
 * string-array resources. SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in the volatile field and in private SharedPreferences, so the static isLoading,
 * isSaving and isExpanding checks can read progress from any Context without reaching the service.
 * Results go out as local broadcasts carrying the filename, the playlist id or the status name,
 * and a CANCEL intent is acted on in onStartCommand as soon as it arrives, while the worker may
 * still be busy.
 */
package com.ixlerel.dev718639.app837359;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1595080268_f0ed5ce5dc_PlaylistManager extends IntentService {
    /**
     * Action names and extra keys are built from different prefixes, so receivers must use these
     * constants rather than rebuild the strings.
     */
    private static final String ACTION_PREFIX = "com.ixlerel.dev718639.app837359.Audioplayer_1595080268_f0ed5ce5dc.PlaylistManager.";
    private static final String EXTRA_PREFIX = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.";
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Only the error and request actions are public here; the loaded, not-loaded, expanded and
     * saved broadcast actions are private.
     */
    public static final String BROADCAST_ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String BROADCAST_ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String BROADCAST_ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    private static final String SHARED_PREFERENCES_NAME = "com.ixlerel.dev718639.app837359.Audioplayer_1595080268_f0ed5ce5dc.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";
    /**
     * A value of 0 or less turns off the age check in loadPlaylist; when the extra is absent,
     * onHandleIntent uses PLAYLIST_MAX_AGE_MILLISECS.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    /**
     * By default a playlist needs to be refreshed if it was loaded more than a day ago
     */
    private static final long PLAYLIST_MAX_AGE_MILLISECS = 86400000L;
    /**
     * Static so it outlives each service instance; EXPAND and SAVE work on whatever an earlier
     * LOAD, EXPAND or setCurrentPlaylist left here in the same process.
     */
    private static Playlist currentPlaylist;
    private LocalBroadcastManager broadcastManager;
    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and flag these objects
     * while onHandleIntent assigns and uses them on the worker thread.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.Builder playlistExpander;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so after it is set every LOAD or EXPAND this
     * instance handles ends as cancelled.
     */
    private volatile boolean cancelled;

    /*
     * Creates an Intent that loads the playlist from the given file regardless of its age
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595080268_f0ed5ce5dc_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        // Zero fails the maxAgeMillis > 0 test in loadPlaylist, so the STALE branch is never taken
        // for this intent.
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    /**
     * Returns the built playlist, or null with the status set to STALE, NOT_FOUND or
     * ERROR_LOADING, or with the status left unchanged on cancel. The loader is kept in a field so
     * a CANCEL or onDestroy can flag it mid-load.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader == null) {
            return null;
        }
        Playlist playlist = null;
        try {
            // The clock is read before load, so the age is measured from when loading began rather
            // than after a slow read.
            long nowMillis = System.currentTimeMillis();
            playlistLoader.load(this, filename);
            if (playlistLoader.isFailed())
                setStatus(PlaylistStatus.ERROR_LOADING);
            // Returns null; a cancel leaves the status as the caller set it (LOADING), a
            // failure has set ERROR_LOADING above.
            if (playlistLoader.isCancelled() || playlistLoader.isFailed())
                return playlist;
            // Example with the default limit of 86,400,000: a timestamp one hour old gives
            // 3,600,000 and passes, while one 25 hours old gives 90,000,000 and returns null as
            // STALE.
            long ageOfLoadedPlaylistInMillis = nowMillis - playlistLoader.timestamp;
            if (maxAgeMillis > 0 && (ageOfLoadedPlaylistInMillis < 0 /*device's current time was changed to an earlier time*/ || ageOfLoadedPlaylistInMillis > maxAgeMillis)) {
                setStatus(PlaylistStatus.STALE);
                return playlist;
            }
            // The playlist is built only after the age check passes, and AudioService hears of it
            // before onHandleIntent broadcasts the result.
            playlist = playlistLoader.createPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
            AudioService.onPlaylistLoaded(playlist);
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

    /**
     * Lets callers install a playlist for later EXPAND or SAVE intents without a LOAD.
     */
    static void setCurrentPlaylist(final Playlist currentPlaylist) {
        Audioplayer_1595080268_f0ed5ce5dc_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * A null playlist or a null or empty filename ends in ERROR_SAVING plus an error broadcast,
     * without writing anything.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        // Set here as well as in the SAVE branch because EXPAND calls this method directly.
        setStatus(PlaylistStatus.SAVING);

        // Stored in the field so onDestroy sees it; onDestroy leaves the loader alone while the
        // status is SAVING, so a write in progress is not flagged as cancelled.
        playlistLoader = new Playlist.PlaylistLoader(playlist);
        if (playlistLoader == null) {
            return;
        }
        try {
            playlistLoader.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
        } catch (IOException ie) {
            ie.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // status
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private void setStatus(final PlaylistStatus status) {
        // The field is updated first because broadcastError reads it. The persisted copy is what
        // the static status checks see.
        this.status = status;
        persistStatus(PREF_KEY_STATUS, status);
    }

    private void broadcastPlaylistSaved(final String filename) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(intent);
    }

    private void persistStatus(final String key, final PlaylistStatus status) {
        // Both this and readStatus must use the same preferences name and private mode, or the
        // static checks would read a different store.
        SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                // The enum name is stored and readStatus turns it back with valueOf, so renaming a
                // PlaylistStatus constant makes an older stored value throw
                // IllegalArgumentException.
                editor.putString(key, status.name());
                // commit writes synchronously, so the new status is on disk before the caller
                // sends its broadcast.
                editor.commit();
            }
        }
    }

    /**
     * The status extra comes from the current field, so callers set the failure status before
     * calling this. Filename and id are added only when they are non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ACTION_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcastManager.sendBroadcast(intent);
    }

    static boolean isExpanding(final android.content.ContextWrapper context) {
        // Reads the persisted value, so it reports the last status any instance wrote, even after
        // the service has stopped.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static boolean isLoading(final android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading here and also as saving in isSaving, so both checks are true
        // during an expansion.
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSaving(final android.content.ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    private static PlaylistStatus readStatus(android.content.ContextWrapper context) {
        // Stays UNKNOWN when no status has ever been written.
        PlaylistStatus s = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(PREF_KEY_STATUS)) {
                s = PlaylistStatus.valueOf(sp.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return s;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Service Implementation
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public Audioplayer_1595080268_f0ed5ce5dc_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super(Audioplayer_1595080268_f0ed5ce5dc_PlaylistManager.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        // The broadcast manager must be set before any intent is handled, since every broadcast
        // helper uses it.
        super.onCreate();
        // retrieve local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A pending or running load is flagged CANCELLED unless a save is under way; the expander
        // is cancelled in every status.
        if ((status != PlaylistStatus.SAVING) && playlistLoader != null) {
            // cancel loading
            if (playlistLoader.isPending() || playlistLoader.isRunning()) {
                playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (playlistExpander != null) {
            if (playlistExpander.isPending() || playlistExpander.isRunning()) {
                playlistExpander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent carries no action, so there is nothing to do.
        if (intent == null) return;
        final String action = intent.getAction();

        if (ACTION_LOAD.equals(action)) {
            // Persisted first so isLoading reports true while the file is read.
            setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(EXTRA_FILENAME);
            long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, PLAYLIST_MAX_AGE_MILLISECS);

            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
            // Any cancel flag overrides the status loadPlaylist set, even if a playlist was built,
            // and the error broadcast then carries CANCELLED_LOADING.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                Intent intentWithResult = new Intent();
                intentWithResult.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
                intentWithResult.addCategory(Intent.CATEGORY_DEFAULT);
                // Assigned before the broadcast, so receivers that call getCurrentPlaylist see the
                // new playlist.
                currentPlaylist = playlist;
                intentWithResult.putExtra(EXTRA_FILENAME, filename);
                intentWithResult.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                broadcastManager.sendBroadcast(intentWithResult);
            } else {
                // no playlist could be loaded: broadcast the status
                Intent intentWithResult = new Intent();
                intentWithResult.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
                intentWithResult.addCategory(Intent.CATEGORY_DEFAULT);
                // The status tells receivers why nothing was loaded: STALE, NOT_FOUND,
                // ERROR_LOADING, or still LOADING when the loader failed.
                intentWithResult.putExtra(EXTRA_STATUS, status.name());
                intentWithResult.putExtra(EXTRA_FILENAME, filename);
                broadcastManager.sendBroadcast(intentWithResult);
            }
            return;
        } else if (ACTION_EXPAND.equals(action)) {
            // Persisted first so isExpanding, isLoading and isSaving all report true during the
            // build.
            setStatus(PlaylistStatus.EXPANDING);

            if (currentPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String playlistId = currentPlaylist.id;
            // Each resource id defaults to 0 when its extra is missing; getStringArray then throws
            // Resources.NotFoundException, which nothing here catches.
            final int playlistFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int playlistTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int playlistDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int playlistTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String expandedFilename = intent.getStringExtra(EXTRA_FILENAME);
            // Example: a filename of "" with the flag true gives false. A missing filename (null)
            // with the flag true gives true, and savePlaylist then reports ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(expandedFilename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

            Playlist expandedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, currentPlaylist.id);
                return;
            } else {
                if (currentPlaylist != null) {
                    Resources resources = getResources();
                    if (resources != null) {
                        // The builder keeps the id and title, and the next lines copy the other
                        // metadata, so only the track list differs from the current playlist.
                        playlistExpander = new Playlist.Builder(currentPlaylist.id, currentPlaylist.title);
                        if (playlistExpander != null) {
                            final String[] playlistFiles = resources.getStringArray(playlistFilesResId);
                            final String[] playlistTitles = resources.getStringArray(playlistTitlesResId);
                            final String[] playlistDescriptions = resources.getStringArray(playlistDescriptionsResId);
                            final String[] trackTypes = resources.getStringArray(playlistTrackTypesResId);
                            playlistExpander.format = currentPlaylist.format;
                            playlistExpander.folder = currentPlaylist.folder;
                            playlistExpander.description = currentPlaylist.description;
                            playlistExpander.artwork = currentPlaylist.artwork;
                            playlistExpander.className = currentPlaylist.className;
                            expandedPlaylist = playlistExpander.addTracks(playlistFiles, playlistTitles, playlistDescriptions, trackTypes).build();
                        }
                    }
                }
            }
            // A cancel that arrived during the build is checked only here, after build has
            // returned. The error carries the id captured before the build.
            if (playlistExpander != null) {
                if (playlistExpander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }
            }

            if (expandedPlaylist != null) {
                setStatus(PlaylistStatus.EXPANDED);

                // the expansion replaces the current playlist, so the AudioService is told
                AudioService.onPlaylistExpanded(currentPlaylist);

                Intent intentWithResult = new Intent();
                intentWithResult.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
                intentWithResult.addCategory(Intent.CATEGORY_DEFAULT);
                // The swap happens after AudioService.onPlaylistExpanded, so that call receives
                // the playlist as it was before expansion.
                currentPlaylist = expandedPlaylist;
                intentWithResult.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                broadcastManager.sendBroadcast(intentWithResult);
                // The save comes after the expanded broadcast, moving the status on to SAVING,
                // then SAVED or ERROR_SAVING.
                if (saveAfterExpanding) {
                    savePlaylist(expandedPlaylist, expandedFilename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, playlistId);
            }
            return;
        } else if (ACTION_SAVE.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // Saves whatever the static field holds; if no playlist has been loaded or set,
            // savePlaylist reports ERROR_SAVING.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            return;
        } else if (ACTION_CANCEL.equals(action)) {

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // stopSelf without a start id stops the service even with intents still queued,
                // and onDestroy then repeats the cancel checks.
                stopSelf();
            }
        }
        // The intent is still queued, so a CANCEL also reaches onHandleIntent, where its branch
        // does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
