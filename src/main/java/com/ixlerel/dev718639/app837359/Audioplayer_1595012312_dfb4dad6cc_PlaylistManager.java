/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast carrying the filename, playlist id or status. Each
 * status change goes into the instance field and is also committed to SharedPreferences, so the
 * static isExpanding, isLoadingOrExpanding and isSavingOrExpanding checks can read it from any
 * context without a service instance. The static currentPlaylist links the steps: a load sets it,
 * an expand reads and replaces it, and a save writes it out. Cancel intents are handled in
 * onStartCommand on the main thread, which marks the active loader and expander as cancelled while
 * the worker is still busy with them.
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

public class Audioplayer_1595012312_dfb4dad6cc_PlaylistManager extends IntentService {

	/**
	 * Every action and broadcast name begins with the string returned by getActionPrefix.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.action.CANCEL";

	/**
	 * This preferences file holds a single key, "STATUS", whose value is a PlaylistStatus name.
	 */
	private static final String PREFS_NAME = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager";

	private static final String EXTRA_FILENAME = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.broadcast.ERROR";

	private LocalBroadcastManager broadcastManager;
	/**
	 * Static, so the playlist outlives each service instance and can be reached through
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
	 * while onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.Builder expander;
	/**
	 * Nothing resets this flag, so after a cancel every later load or expand handled by this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled;

	public Audioplayer_1595012312_dfb4dad6cc_PlaylistManager() {
		super("Audioplayer_1595012312_dfb4dad6cc_PlaylistManager");
	}

	/**
	 * A max age of 0 turns off the stale check in loadPlaylist, which needs cacheTTL > 0; an
	 * intent without this extra gets one day (86400000 ms) instead.
	 */
	static Intent createLoadIntent(Context context, String filename) {
		Intent intent = new Intent(context, Audioplayer_1595012312_dfb4dad6cc_PlaylistManager.class);
		intent.setAction(ACTION_LOAD);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when the playlist is stale, not found, fails with an IOException, or when the
	 * loader is cancelled or failed; a cancel leaves the status LOADING, a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long cacheTTL) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before loading, so a slow read does not add to the cache's
				// age.
				long timestamp = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (!(loader.isCancelled() || loader.isFailed())) {
					// With a positive max age, a cache older than it (or dated in the future) is stale.
					long timeSinceLoad = timestamp - loader.timestamp;
					if (cacheTTL > 0 && (timeSinceLoad < 0 || timeSinceLoad > cacheTTL)) {
						setStatus(PlaylistStatus.STALE);
						return playlist;
					}
					playlist = loader.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					// AudioService is told before onHandleIntent sends the PLAYLIST_LOADED
					// broadcast.
					AudioService.onPlaylistLoaded(playlist);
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

	public static String getActionPrefix() {
		return "com.ixlerel.dev718639.app837359.Audioplayer_1595012312_dfb4dad6cc.PlaylistManager.";
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename fails at once with ERROR_SAVING and an error
	 * broadcast, and nothing is written.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The save loader goes into the shared field; onDestroy skips it while the status is
		// SAVING, but a cancel intent still marks it CANCELLED.
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				broadcastPlaylistSaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * The field feeds the EXTRA_STATUS of this instance's broadcasts, and the stored copy feeds
	 * readStatus.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		saveStatus("STATUS", status);
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	private void saveStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				// commit writes synchronously, so a readStatus call made after setStatus returns
				// sees the new value.
				editor.commit();
			}
		}
	}

	/**
	 * The status extra comes from the current field, so each caller sets the failure status before
	 * calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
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

	/**
	 * Like the next two checks, this reads the last committed status and does not need a running
	 * service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Without a stored key the result is UNKNOWN; a stored value is a name written by saveStatus,
	 * so valueOf finds its constant.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Every broadcast goes through this manager, so it is created before any intent is
		// handled.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Stop unfinished work, except a save in progress.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// createLoadIntent always puts 0 here, so the one-day default applies only to
				// intents built some other way.
				final long maxCacheAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxCacheAgeMillisecs);
					// Cancellation is checked before the null result because a cancelled load also
					// returns null with the status still LOADING; this reports it as
					// CANCELLED_LOADING instead of PLAYLIST_NOT_LOADED.
					if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist == null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is STALE, NOT_FOUND or ERROR_LOADING.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
						return;
					}
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before the broadcast goes out, so a receiver that
					// calls getCurrentPlaylist gets the new playlist.
					currentPlaylist = playlist;
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(broadcastIntent);
				} else {
					// A missing or empty filename ends the load at once with ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expanding needs a playlist that a load or setCurrentPlaylist has already stored;
				// otherwise the status is ERROR_EXPANDING and the error broadcast has no id.
				Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String playlistID = basePlaylist.id;
					// A resource id extra that is missing stays 0, which is not a valid resource
					// id, so getStringArray cannot resolve it.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns saving off here; a missing filename (null)
					// passes, and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					Playlist expanded = null;
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// The builder is stored in the shared field so a cancel intent or
							// onDestroy can cancel it while tracks are being added.
							expander = new Playlist.Builder(basePlaylist.id, basePlaylist.title);
							if (expander != null) {
								String[] files_ary = resources.getStringArray(filesResId);
								String[] titles_ary = resources.getStringArray(titlesResId);
								String[] descs_ary = resources.getStringArray(descsResId);
								String[] types_ary = resources.getStringArray(typesResId);
								// The expanded playlist keeps the base playlist's id, title and
								// metadata, and its tracks come from the four resource arrays.
								expander.description = basePlaylist.description;
								expander.author = basePlaylist.author;
								expander.artwork = basePlaylist.artwork;
								expander.genre = basePlaylist.genre;
								expander.className = basePlaylist.className;
								expanded = expander.addTracks(files_ary, titles_ary, descs_ary, types_ary).build();
							}
						}
					}
					// This is checked again after building because a cancel can arrive while
					// addTracks or build is running.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistID);
						return;
					}
					if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService receives the base playlist, not the expanded one.
						AudioService.onPlaylistExpanded(basePlaylist);
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expanded;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);
						broadcastManager.sendBroadcast(broadcastIntent);
						// The save runs on the same worker thread after the PLAYLIST_EXPANDED
						// broadcast, so receivers get that broadcast before PLAYLIST_SAVED.
						if (saveAfterExpanding) {
							savePlaylist(expanded, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or sets ERROR_SAVING when there is no current
				// playlist.
				setStatus(PlaylistStatus.SAVING);
				Playlist basePlaylist = currentPlaylist;
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(basePlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs on the main thread before the intent is queued, so a cancel reaches a load or
		// expand that is still running; the cancel intent is still queued, and onHandleIntent
		// ignores it.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.State.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
