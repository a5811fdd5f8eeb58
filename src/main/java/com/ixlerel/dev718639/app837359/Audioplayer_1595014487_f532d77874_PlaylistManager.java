/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Every step records a PlaylistStatus in the
 * volatile field and in private shared preferences, so the static isLoading, isSaving and
 * isExpanding queries can read progress from any context. A loaded or expanded playlist becomes
 * the static currentPlaylist, which later expand and save requests take as their input, so those
 * requests need a prior load, expand or setPlaylist call. Cancel intents are acted on in
 * onStartCommand, on the main thread, by flagging the running loader or expander.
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

public class Audioplayer_1595014487_f532d77874_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX = "com.ixlerel.dev718639.app837359.Audioplayer_1595014487_f532d77874.PlaylistManager.";
	private static final String EXTRA_PREFIX = "com.ixlerel.dev718639.app837359.PlaylistManager.";
	private static final String PREFS_NAME = "com.ixlerel.dev718639.app837359.Audioplayer_1595014487_f532d77874.PlaylistManager";
	
	// State
	private static final String KEY_STATUS           = "STATUS";

	/**
	 * Used when a load intent has no max-age extra: 1000 * 3600 * 24 = 86,400,000 ms.
	 */
	private static final long DEF_PLAYLIST_MAX_AGE_MILLISECS = 1000L * 3600 * 24;	// 1 day

	// Broadcasts
	private static final String ACTION_PLAYLIST_SAVED         = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_PLAYLIST_LOADED        = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED    = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED      = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_ERROR                  = ACTION_PREFIX + "broadcast.ERROR";

	private static final String EXTRA_STATUS                  = EXTRA_PREFIX + "extra.STATUS";

	private static final String EXTRA_PLAYLIST_ID             = EXTRA_PREFIX + "extra.PLAYLIST_ID";

	private static final String EXTRA_FILENAME                = EXTRA_PREFIX + "extra.FILENAME";

	// Resource ids of string arrays used to expand the current playlist
	private static final String EXTRA_FILES_RES_ID            = EXTRA_PREFIX + "extra.FILES_RES_ID";

	private static final String EXTRA_TITLES_RES_ID           = EXTRA_PREFIX + "extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID     = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID      = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";

	// If set, the expanded playlist is saved to the given filename
	private static final String EXTRA_SAVE_AFTER_EXPANDING     = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

	private static final String EXTRA_MAX_AGE_MILLISECS       = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

	private static final String ACTION_LOAD                   = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND                 = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE                   = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL                 = ACTION_PREFIX + "action.CANCEL";

	/**
	 * Static so the playlist survives between service instances, because an IntentService stops
	 * itself once its queue is empty.
	 */
	private static Playlist currentPlaylist = null;
	
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	/**
	 * These fields are volatile because onStartCommand and onDestroy write them on the main thread
	 * while onHandleIntent reads them on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.Builder expander;
	
	public Audioplayer_1595014487_f532d77874_PlaylistManager() {
		super("Audioplayer_1595014487_f532d77874_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the staleness check in loadPlaylist, so a file of any age is
	 * accepted.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent load_intent = new Intent(ACTION_LOAD);
		load_intent.setClass(context, Audioplayer_1595014487_f532d77874_PlaylistManager.class);
		load_intent.putExtra(EXTRA_FILENAME, filename);
		load_intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return load_intent;
	}
	
	/**
	 * Returns null when the load is cancelled, fails, finds no file, cannot read it or finds it
	 * stale; the status set here tells these cases apart. Only a fresh playlist is passed to
	 * AudioService before it is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		
		if (loader != null) {
			try {
				// The time is read before loading, so the time the load itself takes does not
				// count toward the playlist's age.
				long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// If the loader is cancelled or failed during load, nothing is read and null is
				// returned; only a failure changes the status.
				if (!loader.isCancelled() && !loader.isFailed()) {
					long age = currentTime - loader.timestamp;
					// Example: with maxAgeMillis 86,400,000 and a timestamp two days old, age is
					// 172,800,000, so the result is STALE and null. A negative age, from a
					// timestamp in the future, is stale too, and a maxAgeMillis of 0 or less skips
					// the check.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it must be caught first
				// to get its own NOT_FOUND status.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		return playlist;
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		// While saving, the loader is left alone so a save in progress is not cut off; only a
		// pending or running load is cancelled.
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

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through a new loader that wraps it. A null playlist, a null or empty
	 * filename, or an IOException ends in ERROR_SAVING and an error broadcast; the early return
	 * after success skips that path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastPlaylistSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit() writes synchronously, so a readStatus call from another component right after this
	 * sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus(KEY_STATUS, status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(ACTION_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * The status extra carries the current status, so receivers can tell which step failed; the
	 * filename and id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		// EXPANDING counts as loading here and, below, as saving, so both checks report true
		// during an expansion.
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	private static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as soon as the intent arrives, while
		// onHandleIntent may still be busy with an earlier intent, so cancelling here reaches the
		// running task. The cancel intent is still queued by super and later hits the empty branch
		// in onHandleIntent.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		final String action, filename;
		
		if (intent != null) {
			action = intent.getAction();			
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				// With no extra the default of one day applies; createLoadIntent always passes 0.
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEF_PLAYLIST_MAX_AGE_MILLISECS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked first, so a cancelled load reports CANCELLED_LOADING
					// instead of a not-loaded broadcast, even though the playlist is null then as
					// well.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						Intent notify_intent = new Intent();
						notify_intent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						notify_intent.addCategory(Intent.CATEGORY_DEFAULT);
						notify_intent.putExtra(EXTRA_STATUS, status.name());
						notify_intent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(notify_intent);
					} else {
						Intent notify_intent = new Intent();
						notify_intent.setAction(ACTION_PLAYLIST_LOADED);
						notify_intent.addCategory(Intent.CATEGORY_DEFAULT);
						// currentPlaylist is replaced only after a successful load; a failure
						// keeps the previous one.
						currentPlaylist = playlist;
						notify_intent.putExtra(EXTRA_FILENAME, filename);
						notify_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(notify_intent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// A local copy, so a reassignment of the static field cannot change the source
				// during the expansion.
				Playlist source = currentPlaylist;
				if (source != null) {
					String playlistId = source.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, and savePlaylist then rejects
					// it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist playlist;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.id);
						return;
					} else {
						Resources resources;
						if ((resources = getResources()) != null) {
							expander = new Playlist.Builder(source.id, source.title);
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// The expanded playlist takes over the source's folder, extras,
								// shuffle mode, flags and class name; its id and title come from
								// the constructor.
								expander.folder = source.folder;
								expander.extras = source.extras;
								expander.shuffleMode = source.shuffleMode;
								expander.flags = source.flags;
								expander.className = source.className;
								playlist = expander
									.addTracks(files, titles, descriptions, trackTypes)
									.build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// The cancel check comes before the result check, so a cancelled build reports
					// CANCELLED_EXPANDING whatever it returned.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(source);
						// The expanded broadcast goes out before the optional save, so receivers
						// see EXPANDED before SAVING and then SAVED or ERROR_SAVING.
						Intent notify_intent = new Intent();
						notify_intent.setAction(ACTION_PLAYLIST_EXPANDED);
						notify_intent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						notify_intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(notify_intent);
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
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
				// savePlaylist sets SAVING again once it accepts the arguments, or sets
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}	
}
