/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * and reports each outcome as a local broadcast whose action is getActionPrefix() plus a suffix.
 * Every step records a PlaylistStatus both in a volatile field and in private SharedPreferences,
 * so the static isLoading, isExpanding and isSaving queries can read progress from any component
 * without binding to the service. A successful load or expand replaces the static currentPlaylist,
 * and a later EXPAND or SAVE intent works from it, so a playlist must be loaded or set before
 * either. A CANCEL intent is acted on in onStartCommand on the main thread, where it flags the
 * loader and expander that the worker may be using.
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
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1594992093_441dba4ec1_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read in onDestroy on the main thread, hence volatile;
     * setStatus keeps it in step with the stored copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced for each load or save; volatile so onStartCommand and onDestroy on the main thread
     * see the loader the worker is using and can mark it cancelled.
     */
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Assigned only while expanding, and read by the cancel path and by onDestroy on the main
     * thread.
     */
    private volatile Playlist.Builder expander;
    /**
     * Set by a CANCEL intent and never cleared, so for the rest of this service instance every
     * LOAD with a file name reports CANCELLED_LOADING and every EXPAND with a current playlist
     * stops early.
     */
    private volatile boolean cancelled;
    /**
     * Every broadcast goes through this instance, so delivery stays inside the app's own
     * receivers.
     */
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it outlives each service instance and is shared with callers through
     * getCurrentPlaylist and setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public static String getActionPrefix() {
        return "com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager.";
    }

    /**
     * Sends a max age of 0, which turns off the staleness check in loadPlaylist, because that
     * check runs only for a positive limit.
     */
    static Intent createLoadIntent(final Context context, final String fileName) {
        final Intent intent = new Intent(
                getActionPrefix() + ActionLoad,
            null,
        context,
        Audioplayer_1594992093_441dba4ec1_PlaylistManager.class);
        intent.putExtra(ExtraFilename, fileName);
        intent.putExtra(ExtraMaxAgeMilliSecs, 0L);
        return intent;
    }

    /**
     *
     * @param fileName
     * @param maxAgeMilliSecs
     * @return the loaded Playlist, or null if it is missing, too old, cancelled or could not be read
     */
    private Playlist loadPlaylist(final String fileName, final long maxAgeMilliSecs) {
        Playlist playlist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The clock is read before loading, so time spent reading the file does not add to
                // the measured age.
                final long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if (loader.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                // A loader that reports cancelled or failed gives null here; a failure is stored
                // as ERROR_LOADING above, and onHandleIntent reports a cancel.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    final long loadedAt = loader.timestamp;
                    final long age = now - loadedAt;
                    // Example: now 10,000, timestamp 4,000, limit 5,000 gives age 6,000 > 5,000,
                    // so STALE is stored and null returned; a timestamp later than now gives a
                    // negative age and is stale too.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        // AudioService hears of the load here, before onHandleIntent checks for a
                        // cancel, so it is told even when the caller then gets CANCELLED_LOADING.
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null playlist, a null or empty file name, or an IOException ends in ERROR_SAVING and an
     * error broadcast carrying that file name; success ends in SAVED and a PLAYLIST_SAVED
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String saveFileName) {
        if (playlist != null && saveFileName != null && !"".equals(saveFileName)) {
            setStatus(PlaylistStatus.SAVING);
            // Holding the save loader in the shared field lets onStartCommand mark it cancelled,
            // while onDestroy leaves it alone when the status is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, saveFileName);
                setStatus(PlaylistStatus.SAVED);
                broadcastPlaylistSaved(saveFileName);
                // Returning here skips the error reporting below, which every other path reaches.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(saveFileName, null);
    }

    /**
     * Every status change goes through here so the field and the stored copy read by getStatus
     * agree.
     */
    private void setStatus(final PlaylistStatus value) {
        status = value;
        saveStatus(StatusKey, status);
    }

    private void broadcastPlaylistSaved(final String fileName) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BroadcastPlaylistSaved);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ExtraFilename, fileName);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * commit writes synchronously, so once setStatus returns, a getStatus call from another
     * component sees the new value.
     */
    private void saveStatus(final String key, final PlaylistStatus aStatus) {
        final SharedPreferences settings = getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, aStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Carries the current status name so receivers can tell which failure happened; file name and
     * playlist id are added only when known.
     */
    private void broadcastError(final String fileName, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(getActionPrefix() + BroadcastError);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(ExtraStatus, status.name());
        if (fileName != null) {
            intent.putExtra(ExtraFilename, fileName);
        }
        if (playlistId != null) {
            intent.putExtra(ExtraPlaylistId, playlistId);
        }
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Playlist Actions
     */
    private static final String ActionLoad     = "action.LOAD";
    private static final String ActionExpand   = "action.EXPAND";
    private static final String ActionSave     = "action.SAVE";
    private static final String ActionCancel   = "action.CANCEL";
    /**
     * Stored status
     */
    private static final String PreferencesName = "com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1.PlaylistManager";
    /**
     * The status enum's name is stored under this key, and getStatus parses it back with valueOf.
     */
    private static final String StatusKey       = "STATUS";
    /**
     * Playlist Extras
     */
    private static final String ExtraStatus                   = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.STATUS";
    private static final String ExtraFilename                 = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME";
    private static final String ExtraMaxAgeMilliSecs          = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String ExtraPlaylistId               = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * These four extras each name a string array resource read while expanding; one that is absent
     * reads as 0.
     */
    private static final String ExtraFilesResId              = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILES_RES_ID";
    private static final String ExtraTitlesResId             = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TITLES_RES_ID";
    private static final String ExtraDescriptionsResId      = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String ExtraTrackTypesResId      = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the file name extra is not the empty string.
     */
    private static final String ExtraSaveAfterExpanding = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    /**
     * Playlist Broadcasts
     */
    static final String BroadcastPlaylistLoaded     = "broadcast.PLAYLIST_LOADED";
    static final String BroadcastPlaylistNotLoaded  = "broadcast.PLAYLIST_NOT_LOADED";
    static final String BroadcastPlaylistExpanded   = "broadcast.PLAYLIST_EXPANDED";
    static final String BroadcastPlaylistSaved      = "broadcast.PLAYLIST_SAVED";
    static final String BroadcastError              = "broadcast.ERROR";

    /**
     * Returns true if its status is LOADING or EXPANDING
     */
    static boolean isLoading(final ContextWrapper context) {
        // Reads the stored status rather than a field, so it answers from any component without a
        // reference to the service.
        final PlaylistStatus aStatus = getStatus(context);
        return (
                aStatus == PlaylistStatus.LOADING ||
                        aStatus == PlaylistStatus.EXPANDING
        );
    }

    static boolean isExpanding(final ContextWrapper context) {
        final PlaylistStatus aStatus = getStatus(context);
        return aStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING counts as saving, so this is true during every expand, whether or not a save
     * follows.
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus aStatus = getStatus(context);
        return (
                aStatus == PlaylistStatus.SAVING ||
                        aStatus == PlaylistStatus.EXPANDING
        );
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * UNKNOWN is returned while nothing has been stored yet; otherwise the stored name is turned
     * back into the enum.
     */
    private static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus aStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences settings = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
        if (settings != null && settings.contains(StatusKey)) {
            final String statusName = settings.getString(StatusKey, PlaylistStatus.UNKNOWN.name());
            aStatus = PlaylistStatus.valueOf(statusName);
        }
        return aStatus;
    }

    public Audioplayer_1594992093_441dba4ec1_PlaylistManager() {
        // The name passed to super names the IntentService worker thread.
        super("Audioplayer_1594992093_441dba4ec1_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any intent is handled, since every broadcast method uses this instance.
        broadcaster= LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // During a save the loader holds the playlist being written, so it is not marked
        // cancelled; a load in progress is.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isRunning() || loader.isPending())) {
                loader.state = Playlist.PlaylistLoader.State.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The IntentService calls this method from the default worker thread with the intent that
     * started the service. When this method returns, IntentService stops the service, as
     * appropriate
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        // IntentService hands intents here one at a time in the order they were started, so a LOAD
        // queued behind an EXPAND waits for it to finish.
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + ActionLoad).equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String fileName = intent.getStringExtra(ExtraFilename);
                // The default of 86,400,000 ms is 24 hours, used only when a caller sends no max
                // age.
                final long maxAgeMilliSecs = intent.getLongExtra(ExtraMaxAgeMilliSecs, 86400000L);
                // A null or empty file name gives ERROR_LOADING without creating a loader.
                if (fileName != null && !"".equals(fileName)) {
                    final Playlist playlist = loadPlaylist(fileName, maxAgeMilliSecs);
                    // The cancel test comes before the result test, so a playlist that finished
                    // loading before the cancel is dropped and currentPlaylist keeps its old
                    // value.
                    if (cancelled ||
                            (loader != null &&
                                    loader.isCancelled()) ||
                            (expander != null &&
                                    expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (playlist != null) {
                        final Intent intentPlaylistLoaded = new Intent();
                        intentPlaylistLoaded.setAction(getActionPrefix() + BroadcastPlaylistLoaded);
                        intentPlaylistLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Replaced before the broadcast so receivers calling getCurrentPlaylist
                        // see the new playlist.
                        currentPlaylist = playlist;
                        intentPlaylistLoaded.putExtra(ExtraFilename, fileName);
                        intentPlaylistLoaded.putExtra(ExtraPlaylistId, playlist.id);
                        broadcaster.sendBroadcast(intentPlaylistLoaded);
                    } else {
                        final Intent intentPlaylistNotLoaded = new Intent();
                        intentPlaylistNotLoaded.setAction(getActionPrefix() + BroadcastPlaylistNotLoaded);
                        intentPlaylistNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Holds whatever status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        intentPlaylistNotLoaded.putExtra(ExtraStatus, status.name());
                        intentPlaylistNotLoaded.putExtra(ExtraFilename, fileName);
                        broadcaster.sendBroadcast(intentPlaylistNotLoaded);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            } else if ((getActionPrefix() + ActionExpand).equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Copied to a local so the whole expand works on one playlist even if
                // setCurrentPlaylist is called meanwhile.
                final Playlist current = currentPlaylist;
                if (current != null) {
                    final String playlistId = current.id;
                    boolean saveAfterExpanding = false;
                    final int filesResId = intent.getIntExtra(ExtraFilesResId, 0);
                    final int titlesResId = intent.getIntExtra(ExtraTitlesResId, 0);
                    final int descriptionsResId = intent.getIntExtra(ExtraDescriptionsResId, 0);
                    final int trackTypesResId = intent.getIntExtra(ExtraTrackTypesResId, 0);
                    final String fileName = intent.getStringExtra(ExtraFilename);
                    // A null file name also passes this test, in which case savePlaylist reports
                    // ERROR_SAVING after the expand succeeds.
                    if (!"".equals(fileName) && intent.getBooleanExtra(ExtraSaveAfterExpanding, false)) {
                        saveAfterExpanding = true;
                    }
                    Playlist playlist = null;
                    // Checked once before building; a cancel arriving later shows up only through
                    // expander.isCancelled below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.id);
                        return;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new Playlist.Builder(current.id, current.title);
                            if (expander != null) {
                                // Each id must name a string array; getStringArray throws
                                // Resources.NotFoundException for an id such as 0 that names no
                                // resource.
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                expander.className = current.className;
                                // The expander starts from the current playlist's lists before the
                                // resource arrays are applied.
                                for (int i = 0; i < current.size(); i++) {
                                    final AudioItem item = current.getItem(i);
                                    expander.addTracks(new String[] {item.uri}, new String[] {item.title}, new String[] {item.description}, new String[] {item.type.name()});
                                }
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A cancelled expander is reported as cancelled even if a playlist was built.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the playlist as it was before expanding;
                        // currentPlaylist is swapped only afterward.
                        AudioService.onPlaylistExpanded(current);
                        final Intent intentPlaylistExpanded = new Intent();
                        intentPlaylistExpanded.setAction(getActionPrefix() + BroadcastPlaylistExpanded);
                        intentPlaylistExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                        currentPlaylist = playlist;
                        intentPlaylistExpanded.putExtra(ExtraPlaylistId, playlist.id);
                        broadcaster.sendBroadcast(intentPlaylistExpanded);
                        // The save runs in this same worker call after the EXPANDED broadcast, so
                        // listeners hear of the expand before the save result.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so neither file name
                    // nor playlist id is sent.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ((getActionPrefix() + ActionSave).equals(action)) {
                // Set before savePlaylist checks its inputs, so isSaving is already true while
                // they are checked.
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(ExtraFilename);
                // Saves whatever currentPlaylist holds when this intent is reached, which may come
                // from an earlier LOAD or EXPAND.
                savePlaylist(currentPlaylist, fileName);
            } else if ((getActionPrefix() + ActionCancel).equals(action)) {
                // Cancelling is handled in onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Runs on the main thread when the intent is delivered, before IntentService queues it, so
        // a cancel takes effect while the worker is still busy with an earlier intent.
        if (intent != null) {
            final String action = intent.getAction();
            if ((getActionPrefix() + ActionCancel).equals(action)) {
                cancelled = true;
                if (loader != null) {
                    // onHandleIntent later sees this through loader.isCancelled and reports the
                    // load as cancelled.
                    loader.state = Playlist.PlaylistLoader.State.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The cancel intent is still passed to super below and queued, and onHandleIntent
                // does nothing for it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
