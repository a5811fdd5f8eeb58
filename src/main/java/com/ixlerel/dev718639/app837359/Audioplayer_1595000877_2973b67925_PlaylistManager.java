/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts that carry the filename, playlist id or status
 * name. A load reads a stored playlist, rejects it as stale when it is older than the requested
 * age, and on success makes it the shared current playlist. An expand rebuilds the current
 * playlist with extra tracks from resource arrays and can then save it; a save writes the current
 * playlist to a file. Every status change is also persisted to private shared preferences, so the
 * static isLoading, isExpanding and isSaving checks work from any context. Cancel requests skip
 * the queue in onStartCommand and flag the running loader or builder.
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

public class Audioplayer_1595000877_2973b67925_PlaylistManager extends IntentService {
	/**
	 * Request actions are private, and buildLoadIntent is the only builder here (for ACTION_LOAD);
	 * the public broadcast actions below are what receivers listen for.
	 */
	private static final String ACTION_LOAD = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.action.CANCEL";
	public static final String ACTION_PLAYLIST_LOADED = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_NOT_LOADED = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_SAVED = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String ACTION_ERROR = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.broadcast.ERROR";
	/**
	 * Extras use a shorter prefix than the actions, so the string from getActionPrefix matches
	 * action names only.
	 */
	public static final String EXTRA_FILENAME = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_PLAYLIST_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.STATUS";
	public static final String EXTRA_FILES_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String CATEGORY_DEFAULT = Intent.CATEGORY_DEFAULT;
	/**
	 * Status is kept under this one key in a private preferences file, where the static query
	 * methods can read it without a service instance.
	 */
	private static final String SHARED_PREF_NAME = "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager";
	private static final String SHARED_PREF_KEY_STATUS = "STATUS";
	/**
	 * Static and shared across threads; written by broadcastPlaylistLoaded,
	 * broadcastPlaylistExpanded and setCurrentPlaylist, and read as the input of ACTION_EXPAND and
	 * ACTION_SAVE.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcaster;
	/**
	 * Volatile because onStartCommand and onDestroy use these on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.Builder expander;
	/**
	 * Mirrors the last value written to preferences; the broadcast helpers read it for
	 * EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a cancel request and never cleared in this class, so later LOAD or EXPAND work in the
	 * same instance reports cancellation.
	 */
	private volatile boolean cancelled;
	
	/**
	 * Returns the common start of all nine action strings, which suits a startsWith test.
	 */
	public static String getActionPrefix() {
		return "com.ixlerel.dev718639.app837359.Audioplayer_1595000877_2973b67925.PlaylistManager.";
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	public Audioplayer_1595000877_2973b67925_PlaylistManager() {
		// The name passed to IntentService only labels its worker thread.
		super(Audioplayer_1595000877_2973b67925_PlaylistManager.class.getSimpleName());
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Created before any intent is handled; every broadcast helper depends on it.
		this.broadcaster = LocalBroadcastManager.getInstance(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent is ignored without changing the status.
		if (intent == null) return;
		final String action = intent.getAction();
		if (ACTION_LOAD.equals(action)) {
			// LOADING is stored first, so isLoading reports true for the whole read.
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// When the extra is absent the limit is 86 400 000 ms, which is 24 hours; a value of 0
			// or less turns off the age check.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
			// A missing or empty filename is reported on ACTION_ERROR, not on
			// ACTION_PLAYLIST_NOT_LOADED.
			if (filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation takes precedence over a successful read: the playlist is not broadcast
			// and currentPlaylist stays unchanged.
			if (cancelled || (this.loader != null && this.loader.isCancelled())
					|| (this.expander != null && this.expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if (playlist != null) {
				broadcastPlaylistLoaded(filename, playlist);
			} else {
				// The NOT_LOADED broadcast carries the status that loadPlaylist left, such as
				// STALE or NOT_FOUND.
				broadcastPlaylistNotLoaded(filename);
			}
		} else if (ACTION_EXPAND.equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Expansion needs a current playlist from an earlier load, expand or
			// setCurrentPlaylist call.
			final Playlist basePlaylist = Audioplayer_1595000877_2973b67925_PlaylistManager.getCurrentPlaylist();
			if (basePlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}
			final String basePlaylistId = basePlaylist.id;
			// An absent extra yields 0, which names no resource, so all four ids must name string
			// arrays for getStringArray to succeed.
			final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
			final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
			final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
			final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// The save flag is read only when the filename is not empty; with a null filename it
			// is still read, and savePlaylist then reports ERROR_SAVING.
			final boolean saveAfterExpanding = !"".equals(filename)
					? intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false;
			boolean expanded;
			Playlist playlist = null;
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, basePlaylist.id);
				return;
			} else {
				// Expand the current playlist with the tracks listed in the resource arrays
				Resources res = getResources();
				expanded = res != null;
				if (expanded) {
					// The builder is stored in the field before the build, so a cancel from
					// onStartCommand can reach it while tracks are added.
					this.expander = new Playlist.Builder(basePlaylist.id,
							basePlaylist.title);
					expanded = this.expander != null;
					if (expanded) {
						String[] files = res.getStringArray(filesResId);
						String[] titles = res.getStringArray(titlesResId);
						String[] descriptions = res.getStringArray(descriptionsResId);
						String[] trackTypes = res.getStringArray(trackTypesResId);
						// The base playlist's descriptive fields are copied onto the builder.
						expander.description = basePlaylist.description;
						expander.artwork = basePlaylist.artwork;
						expander.author = basePlaylist.author;
						expander.genre = basePlaylist.genre;
						expander.className = basePlaylist.className;
						playlist = expander
								.addTracks(files, titles, descriptions, trackTypes)
								.build();
						expanded = playlist != null;
					}
				}
			}
			// Checked after the build, so a cancel that arrives during addTracks or build wins
			// over a finished result.
			if (this.expander != null && this.expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, basePlaylistId);
			} else {
				if (expanded) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the base playlist before the broadcast;
					// broadcastPlaylistExpanded then replaces currentPlaylist with the new one.
					AudioService.onPlaylistExpanded(basePlaylist);
					broadcastPlaylistExpanded(basePlaylistId, playlist);
					if (saveAfterExpanding) {
						// Saving runs in the same worker call, so the status moves from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING.
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, basePlaylistId);
				}
			}
		} else if (ACTION_SAVE.equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			// Saves whatever is current; with no current playlist or no filename the result is
			// ERROR_SAVING.
			savePlaylist(Audioplayer_1595000877_2973b67925_PlaylistManager.getCurrentPlaylist(),
					intent.getStringExtra(EXTRA_FILENAME));
		} else if (ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel takes
		// effect while an earlier request is still running instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (loader != null) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Cancel all intents of this class
			stopSelf();
		}
		// The cancel intent still reaches the queue, where onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// If the IntentService ends due to having been stopped,
		// signal the operation to end
		if (status != PlaylistStatus.SAVING) {
			// A running or pending load is marked cancelled only when the status is not SAVING, so
			// the loader of a save in progress is left alone.
			if(loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = Playlist.PlaylistLoader.State.CANCELLED;
			}
		}
		// The builder is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();

	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		try {
			// The loader is stored in the field before the read, so a cancel during load can flag
			// it.
			this.loader = new Playlist.PlaylistLoader();
			if (this.loader != null) {
				// The time is taken before the read, so the time the read takes does not add to
				// the age.
				final long now = System.currentTimeMillis();
				// load playlist file content and recreate object
				this.loader.load(this, filename);
				if (this.loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled or failed read returns null; only a failure changes the status.
				if (!this.loader.isCancelled() && !this.loader.isFailed()) {
					// Example: with maxAge 86 400 000 and a timestamp 90 000 000 ms before now,
					// the age exceeds the limit, so the status is STALE and null is returned. A
					// negative age, from a timestamp later than now, is also STALE.
					long age = now - this.loader.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						// Only this path returns a playlist; AudioService is told here, before
						// onHandleIntent sends its broadcast.
						playlist = this.loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
		} catch (FileNotFoundException e) {
			// FileNotFoundException is caught before IOException, its superclass, so a missing
			// file gets NOT_FOUND rather than ERROR_LOADING.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}
		return playlist;
	}
	
	private void broadcastPlaylistLoaded(String filename, Playlist playlist) {
		if (playlist != null) {
			Intent result = new Intent();
			result.setAction(ACTION_PLAYLIST_LOADED);
			result.addCategory(CATEGORY_DEFAULT);
			// The shared playlist is set before sending, so receivers that call getCurrentPlaylist
			// see the new one.
			currentPlaylist = playlist;
			result.putExtra(EXTRA_FILENAME, filename);
			result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(result);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename) {
		Intent result = new Intent();
		result.setAction(ACTION_PLAYLIST_NOT_LOADED);
		result.addCategory(CATEGORY_DEFAULT);
		// The status name tells receivers why nothing was loaded.
		result.putExtra(EXTRA_STATUS, status.name());
		result.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(result);
	}
	
	private void broadcastPlaylistExpanded(String basePlaylistId, Playlist playlist) {
		if (playlist != null) {
			Intent result = new Intent();
			result.setAction(ACTION_PLAYLIST_EXPANDED);
			result.addCategory(CATEGORY_DEFAULT);
			// Set before sending, for the same reason as in broadcastPlaylistLoaded.
			currentPlaylist = playlist;
			result.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcaster.sendBroadcast(result);
		}
	}

	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// The saving loader replaces any load loader in the field, and onDestroy then skips it
		// while the status is SAVING.
		this.loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null) return;
		try {
			// save playlist to file
			this.loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			broadcastPlaylistSaved(filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void broadcastPlaylistSaved(String filename) {
		Intent result = new Intent();
		result.setAction(ACTION_PLAYLIST_SAVED);
		result.addCategory(CATEGORY_DEFAULT);
		result.putExtra(EXTRA_FILENAME, filename);
		broadcaster.sendBroadcast(result);
	}

	/**
	 * Every status change goes through here, updating the field first and then preferences.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		writePrefs(SHARED_PREF_KEY_STATUS, status);
	}
	
	private void writePrefs(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs == null) return;
		SharedPreferences.Editor editor = prefs.edit();
		if (editor == null) return;
		editor.putString(key, status.name());
		// commit writes synchronously, so the status is stored before the caller sends its
		// broadcast.
		editor.commit();
	}

	private void broadcastError(String filename, String playlistId) {
		Intent result = new Intent();
		result.setAction(ACTION_ERROR);
		result.addCategory(CATEGORY_DEFAULT);
		// The status is always attached; the filename and playlist id only when they are not null.
		result.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			result.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcaster.sendBroadcast(result);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Audioplayer_1595000877_2973b67925_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Both isLoading and isSaving treat EXPANDING as in progress.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus s = readStatus(cw);
		return (s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == PlaylistStatus.EXPANDING;
	}

	static boolean isSaving(ContextWrapper cw) {
		PlaylistStatus s = readStatus(cw);
		return (s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING);
	}

	/**
	 * Returns UNKNOWN when no status has been stored; a stored value must be a PlaylistStatus
	 * name, as writePrefs writes it, or valueOf throws IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(SHARED_PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(SHARED_PREF_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(SHARED_PREF_KEY_STATUS,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/** Builds an intent that loads a playlist from the given file */
	static Intent buildLoadIntent(Context context, String filename) {
		// The explicit component targets this service directly.
		Intent intent = new Intent(ACTION_LOAD, null, context,
				Audioplayer_1595000877_2973b67925_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// A max age of 0 accepts the stored playlist whatever its age
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
}
