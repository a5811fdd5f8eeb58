/*
 * Runs playlist load, save and expand requests one at a time on the service's worker thread and
 * reports each outcome as a local broadcast. onHandleIntent dispatches on the intent action. Load
 * and expand store their result in the static currentPlaylist, which save and a later expand read,
 * so those two have input only after a successful load or expand or a call to setCurrentPlaylist.
 * Each step records its PlaylistStatus both in the status field and in private shared preferences,
 * where the static isLoading, isExpanding and isSaving queries read it back. Cancel requests skip
 * the queue in onStartCommand and mark the active loader and expander so running work can end
 * early.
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

public class Audioplayer_1595074956_d682550df9_PlaylistManager extends IntentService {

	/**
	 * Also names the shared-preferences file (with PREFERENCES_KEY_SUFFIX) that holds the
	 * persisted status, so persistStatus and readStatus must build the name the same way.
	 */
	private static final String PACKAGE_PREFIX = "com.ixlerel.dev718639.app837359.Audioplayer_1595074956_d682550df9";
	private static final String ACTION_PREFIX = PACKAGE_PREFIX + ".PlaylistManager.";
	
	private static final String PREFERENCES_KEY_SUFFIX = "PlaylistManager";	
	
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	 
	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	
	/**
	 * Extras use their own prefix, not one built from PACKAGE_PREFIX, so senders and receivers
	 * must use these exact keys.
	 */
	private static final String EXTRA_PREFIX = "com.ixlerel.dev718639.app837359.PlaylistManager.extra.";
	
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";	
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";	
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";	
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";	
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";	

	/**
	 * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.Builder expander;
	
	/**
	 * Static so the playlist outlives one service instance; a later request may run in a fresh
	 * instance after the service has stopped.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Set on the main thread and read by the worker; nothing in this class resets it, so later
	 * loads handled by the same instance also end as CANCELLED_LOADING.
	 */
	private volatile boolean cancelled;
	
	private LocalBroadcastManager broadcastManager;
	
	public Audioplayer_1595074956_d682550df9_PlaylistManager() {
		super(Audioplayer_1595074956_d682550df9_PlaylistManager.class.getSimpleName());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// savePlaylist reuses the loader field, so a save in progress is left to finish, while a
		// load or expansion still running or pending is cancelled.
		if (status != PlaylistStatus.SAVING && loader != null && (loader.isRunning() || loader.isPending())) {
			loader.state = Playlist.PlaylistLoader.State.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancellation is handled right away instead of waiting in the work queue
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
		// The cancel intent still goes to super and is queued, and onHandleIntent then does
		// nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filenameOnAppStorage = intent.getStringExtra(EXTRA_FILENAME);
				// The default is one day: 24*60*60*1000 = 86,400,000 ms. createLoadIntent passes
				// 0, which turns the age check off.
				long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
				if (filenameOnAppStorage == null || "".equals(filenameOnAppStorage)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filenameOnAppStorage, null);
					return;
				}				
				Playlist playlist = loadPlaylist(filenameOnAppStorage, maxAgeMillisecs);
				// Checked after the load because loadPlaylist also returns null when cancelled; a
				// cancel marks the loader, the expander and the flag, so any of them counts.
				if (cancelled || loader != null && loader.isCancelled() || expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filenameOnAppStorage, null);
					return;
				}
				if (playlist != null) {
					notifyLoaded(playlist, filenameOnAppStorage);
				} else {
					notifyNotLoaded(filenameOnAppStorage);
				}
				
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				String filenameOnAppStorage = intent.getStringExtra(EXTRA_FILENAME);
				// If no playlist has been loaded or expanded, savePlaylist sees null and reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filenameOnAppStorage);
				
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist = currentPlaylist;
				Playlist playlist;
				if (sourcePlaylist != null) {
					// The id is taken up front so each error broadcast below can name the
					// playlist.
					String playlistId = sourcePlaylist.id;
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filenameOnAppStorage = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; with the flag set, savePlaylist then
					// rejects it and broadcasts ERROR_SAVING after the expansion has been
					// announced.
					boolean saveAfterExpanding = !"".equals(filenameOnAppStorage) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.id);
						return;
					} else {
						Resources resources = getResources();
						if (resources != null) {
							// The builder gets id and title here, and the source's remaining
							// metadata is copied below, so only the track list changes.
							expander = new Playlist.Builder(sourcePlaylist.id, sourcePlaylist.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.author = sourcePlaylist.author;
								expander.title = sourcePlaylist.title;
								expander.genre = sourcePlaylist.genre;
								expander.artwork = sourcePlaylist.artwork;
								expander.className = sourcePlaylist.className;
								playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// A cancel during addTracks or build wins over any playlist it produced.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService gets the source playlist before notifyExpanded replaces
						// currentPlaylist with the expanded one.
						AudioService.onPlaylistExpanded(sourcePlaylist);
						notifyExpanded(playlist);
						// Saving comes after the broadcast, so listeners learn of the expansion
						// even if the save then fails.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filenameOnAppStorage);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		persistStatus("STATUS", status);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
	
	/**
	 * commit writes synchronously, so a status query made right after setStatus sees the new
	 * value.
	 */
	private void persistStatus(String key, PlaylistStatus status) {
		SharedPreferences prefs = getSharedPreferences(PACKAGE_PREFIX + "." 
				+ PREFERENCES_KEY_SUFFIX, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(key, status.name());
				prefsEditor.commit();
			}
		}
	}
	
	/**
	 * Returns UNKNOWN when no status was ever stored; a stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	private static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(PACKAGE_PREFIX + "." 
				+ PREFERENCES_KEY_SUFFIX, MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	private Playlist loadPlaylist(String filenameOnAppStorage, long maxAgeMillisecs) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The age is measured from when the load began, not when it ended.
				long timeStarted = System.currentTimeMillis();
				loader.load(this, filenameOnAppStorage);
				if (loader.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled or failed load returns null; a cancel leaves the status as it was.
				if (loader.isCancelled() || loader.isFailed()) {
					return null;
				}
				// Example: started at 1,000,000 with timestamp 900,000 gives age 100,000, within
				// the one-day default. A timestamp later than the start gives a negative age,
				// which is also treated as STALE.
				long playlistAge = timeStarted - loader.timestamp;
				// A non-positive max age accepts a playlist of any age
				if (maxAgeMillisecs > 0 && (
					playlistAge < 0 || playlistAge > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}
				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				AudioService.onPlaylistLoaded(playlist);
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	
	}	
	
	static Intent createLoadIntent(Context context, String filenameOnAppStorage) {
		Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1595074956_d682550df9_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filenameOnAppStorage);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * An expansion also counts as loading.
	 */
	static boolean isLoading(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * The loader is replaced with one wrapping the playlist, and the status becomes SAVING, which
	 * keeps onDestroy from cancelling the save.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Needed again because the expand path arrives here with status EXPANDED.
		setStatus(PlaylistStatus.SAVING);
		loader = new Playlist.PlaylistLoader(playlist);
		if (loader != null) {
			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				notifySaved(filename);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}	
	
	/**
	 * The status name tells receivers which step failed; filename and playlist id are added only
	 * when known.
	 */
	private void broadcastError(String filenameOnAppStorage, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filenameOnAppStorage != null) {
			intent.putExtra(EXTRA_FILENAME, filenameOnAppStorage);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);		
	}

	/**
	 * The status extra tells receivers whether the file was NOT_FOUND, STALE or ERROR_LOADING.
	 */
	private void notifyNotLoaded(String filenameOnAppStorage) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filenameOnAppStorage);
		broadcastManager.sendBroadcast(intent);		
	}

	private void notifyLoaded(Playlist playlist, String filenameOnAppStorage) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_LOADED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before the broadcast, so a receiver calling
			// getCurrentPlaylist sees the new playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filenameOnAppStorage);
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}
	
	private void notifyExpanded(Playlist playlist) {
		if (playlist != null) {
			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
			broadcastManager.sendBroadcast(intent);
		}
	}	
	
	/**
	 * Unlike the other broadcasts, this one has no status extra, only the filename.
	 */
	private void notifySaved(String filenameOnAppStorage) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filenameOnAppStorage);
		broadcastManager.sendBroadcast(intent);
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * An expansion also counts as saving, since it can end with a save.
	 */
	static boolean isSaving(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
}
