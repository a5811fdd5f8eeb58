/*
 * Drives one MediaPlayer through Stopped, Preparing, Playing and Paused, and mirrors each change
 * into the current Playlist, a STATE_CHANGED broadcast and the foreground notification. A PLAY for
 * a list it does not hold fires the intent's load PendingIntent and waits. The loaded list arrives
 * through the static onPlaylistLoaded, which finds the live instance and moves to the main thread
 * before playing trackIndex. At the end of a track the playlist advances and the next track starts
 * or the service stops; on an error it stops and broadcasts a message.
 */
package com.ixlerel.dev718639.app837359;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Plays the playlist it is given with a MediaPlayer: an asset through its file descriptor,
 * anything else by its URI. Started by the screens' actions and bound for the rest; it answers
 * with local broadcasts and keeps an ongoing notification while it has a track.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

	public enum PlaybackState { Stopped, Preparing, Playing, Paused }

	private static final String ACTION = "com.ixlerel.dev718639.app837359.audio.action.";
	private static final String EXTRA = "com.ixlerel.dev718639.app837359.extra.";
	private static final String BROADCAST = "com.ixlerel.dev718639.app837359.broadcast.";
	private static final String CHANNEL_ID = "playback";
	private static final int NOTIFICATION_ID = 1;

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points here, so the static
	 * callbacks reach the running service or do nothing.
	 */
	private static AudioService instance;

	/** The track to play once the playlist asked for by a PLAY intent is loaded (see setAutoPlay). */
	public int trackIndex;
	private boolean autoPlay;
	/**
	 * The id the pending load asked for; null accepts any loaded list.
	 */
	private String awaitedPlaylistId;
	private Playlist playlist;
	private AudioItem currentItem;
	private MediaPlayer player;
	private PlaybackState state = PlaybackState.Stopped;
	/**
	 * The last PLAYER_TYPE extra seen. It is kept across intents that lack it and sent with every
	 * STATE_CHANGED broadcast.
	 */
	private int playerType;
	/**
	 * Bound to the main looper, so playlist callbacks from other threads change state on the
	 * thread that runs onStartCommand.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** A playlist manager loaded this list: play it if a PLAY waits for it, else keep a same list in step. */
	public static void onPlaylistLoaded(final Playlist loaded) {
		final AudioService service = instance;
		if (service != null && loaded != null) {
			// The instance read above is the one that gets the list, even if another service
			// starts before the post runs.
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					service.playlistLoaded(loaded);
				}
			});
		}
	}

	/** The expansion replaces this list: a service that holds it without playing lets it go. */
	public static void onPlaylistExpanded(final Playlist base) {
		final AudioService service = instance;
		if (service != null && base != null) {
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					// The list is cleared only while Stopped, so one that is playing or paused
					// stays.
					if (base.isSameAs(service.playlist) && service.state == PlaybackState.Stopped) {
						service.playlist = null;
					}
				}
			});
		}
	}

	private void playlistLoaded(Playlist loaded) {
		// The list is taken when none is held, or when a PLAY is waiting and its id matches or
		// none was given; && binds tighter than ||. Example: awaiting a, loading b while a list is
		// already held falls through to the refresh branch.
		if (playlist == null || autoPlay && (awaitedPlaylistId == null || awaitedPlaylistId.equals(loaded.id))) {
			playlist = loaded;
			if (autoPlay) {
				autoPlay = false;
				play(trackIndex);
			}
		}
		else if (loaded.isSameAs(playlist) && loaded != playlist) {
			int index = loaded.indexOf(currentItem);
			// When the playing track is missing from the new copy, the copy keeps its own current
			// index.
			if (index != -1) {
				loaded.setCurrentIndex(index);
			}
			loaded.repeatMode = playlist.repeatMode;
			loaded.shuffleMode = playlist.shuffleMode;
			loaded.playbackState = state;
			if (loaded.className == null) {
				loaded.className = playlist.className;
			}
			playlist = loaded;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy() {
		releasePlayer();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<>(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent there is nothing to act on.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		playerType = intent.getIntExtra(EXTRA + "PLAYER_TYPE", playerType);
		String action = intent.getAction();
		if (getPlayAction().equals(action)) {
			int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", -1);
			String id = intent.getStringExtra(EXTRA + "PLAYLIST_ID");
			// A load is asked for only when no list is held or the PLAY names another list. If the
			// intent has no load PendingIntent, or sending it fails, play(index) runs on the held
			// list, which does nothing when there is none.
			if ((playlist == null || id != null && !id.equals(playlist.id)) && requestPlaylist(intent, id)) {
				trackIndex = index;
				autoPlay = true;
			}
			else {
				play(index);
			}
		}
		else if (getPauseAction().equals(action)) {
			// Pause is ignored unless the track is playing, so a pause during Preparing still lets
			// the track start once it is prepared.
			if (state == PlaybackState.Playing) {
				player.pause();
				setState(PlaybackState.Paused);
			}
		}
		else if (getStopAction().equals(action)) {
			stop();
		}
		else if (getPrevAction().equals(action)) {
			if (playlist != null && playlist.size() > 0) {
				playlist.previous();
				// The track at the new current index starts from the beginning, even when the
				// index did not move.
				startTrack(playlist.currentIndex());
			}
		}
		else if (getNextAction().equals(action)) {
			if (playlist != null && playlist.size() > 0) {
				int index = playlist.currentIndex();
				playlist.advance(Playlist.AdvanceReason.MANUAL);
				// The track restarts only when the index moved or nothing was playing; otherwise
				// the current track carries on.
				if (playlist.currentIndex() != index || state == PlaybackState.Stopped) {
					startTrack(playlist.currentIndex());
				}
			}
		}
		else if ((ACTION + "START").equals(action) && playlist == null) {
			requestPlaylist(intent, intent.getStringExtra(EXTRA + "PLAYLIST_ID"));
		}
		return START_NOT_STICKY;
	}

	/** Has the playlist manager load the list through the intent's PLAYLIST_LOAD_INTENT, if any. */
	private boolean requestPlaylist(Intent intent, String id) {
		PendingIntent loadIntent = intent.getParcelableExtra(EXTRA + "PLAYLIST_LOAD_INTENT");
		if (loadIntent == null) {
			return false;
		}
		try {
			loadIntent.send();
		}
		catch (PendingIntent.CanceledException e) {
			return false;
		}
		// Recorded only after the send succeeded, so a failed request leaves the earlier wait in
		// place.
		awaitedPlaylistId = id;
		return true;
	}

	/** Resumes the paused track, keeps a playing one, or starts the track at index (-1: the current or first). */
	private void play(int index) {
		if (playlist == null || playlist.size() == 0) {
			return;
		}
		// Example: index -1 with current index 3 plays track 3; with an invalid current index it
		// plays track 0.
		if (!playlist.isValidIndex(index)) {
			index = playlist.isValidIndex(playlist.currentIndex()) ? playlist.currentIndex() : 0;
		}
		// When the track matches the loaded one by type and URI, only the index is synced and a
		// paused track resumes; a track that is playing or preparing is left alone.
		if (state != PlaybackState.Stopped && AudioItem.areSameTrack(playlist.getItem(index), currentItem)) {
			playlist.setCurrentIndex(index);
			if (state == PlaybackState.Paused) {
				player.start();
				setState(PlaybackState.Playing);
			}
			return;
		}
		startTrack(index);
	}

	private void startTrack(int index) {
		// The old player is released first, so two players never sound at once.
		releasePlayer();
		playlist.setCurrentIndex(index);
		currentItem = playlist.getItem(index);
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		player.setOnSeekCompleteListener(this);
		try {
			if (currentItem.isAsset()) {
				String folder = playlist.folder;
				// Asset URIs are relative to the playlist's folder; a null or empty folder means
				// the asset root.
				AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.isEmpty() ? currentItem.uri : folder + "/" + currentItem.uri);
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				// The descriptor can be closed once setDataSource returns, since the player has
				// taken it over.
				fd.close();
			}
			else {
				player.setDataSource(this, Uri.parse(currentItem.uri));
			}
			// Preparation goes on in the background and ends in onPrepared or onError.
			player.prepareAsync();
		}
		catch (Exception e) {
			// Any failure here, such as a missing asset, stops the service and reports the title
			// before the state ever reaches Preparing.
			fail();
			return;
		}
		// These broadcasts go out before Preparing is set, so listeners learn of the new track
		// before the state change.
		broadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
		broadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", getCurrentTitle()));
		setState(PlaybackState.Preparing);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		setState(PlaybackState.Playing);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (playlist == null) {
			stop();
			return;
		}
		// advance applies repeat and shuffle; an invalid index afterwards means the list has
		// ended.
		playlist.advance(Playlist.AdvanceReason.TRACK_ENDED);
		if (playlist.isValidIndex(playlist.currentIndex())) {
			startTrack(playlist.currentIndex());
		}
		else {
			stop();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		fail();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		broadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", getPosition()));
	}

	private void fail() {
		// The title is read before stopping, so the message names the track that failed.
		String title = getCurrentTitle();
		stop();
		broadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", getString(R.string.audio_error_playing, title)));
	}

	private void stop() {
		releasePlayer();
		setState(PlaybackState.Stopped);
		// stopSelf ends the started service; bound clients keep it alive until they unbind.
		stopSelf();
	}

	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * Every transition passes through here, which keeps the playlist's copy of the state, the
	 * broadcast and the notification in step.
	 */
	private void setState(PlaybackState newState) {
		state = newState;
		if (playlist != null) {
			playlist.playbackState = newState;
		}
		broadcast(new Intent(BROADCAST + "STATE_CHANGED")
				.putExtra(EXTRA + "STATE", newState.name())
				.putExtra(EXTRA + "PLAYER_TYPE", playerType));
		if (newState == PlaybackState.Stopped) {
			// Stopped removes the notification; every other state posts or refreshes it, so the
			// icon follows Paused or not.
			stopForeground(true);
		}
		else {
			startForeground(NOTIFICATION_ID, buildNotification());
		}
	}

	private Notification buildNotification() {
		// The channel is created on every build; creating an existing channel again keeps the
		// settings it already has.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, getString(R.string.audio_channel_name), NotificationManager.IMPORTANCE_LOW));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(state == PlaybackState.Paused ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play)
				.setContentTitle(getCurrentTitle())
				.setContentText(playlist != null ? playlist.title : null)
				.setOngoing(true);
		// A tap opens the screen the playlist names, or the app's launch screen; the
		// fromNotification extra lets that screen know where it came from.
		Intent open = playlist != null && playlist.className != null
				? new Intent().setClassName(this, playlist.className)
				: getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (open != null) {
			open.putExtra("fromNotification", true);
			// FLAG_UPDATE_CURRENT refreshes the extras of the single PendingIntent with request
			// code 0, and FLAG_IMMUTABLE keeps other apps from changing it.
			builder.setContentIntent(PendingIntent.getActivity(this, 0, open,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	private void broadcast(Intent intent) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public String getPlayAction() {
		return ACTION + "PLAY";
	}

	public String getPauseAction() {
		return ACTION + "PAUSE";
	}

	public String getStopAction() {
		return ACTION + "STOP";
	}

	public String getPrevAction() {
		return ACTION + "PREV";
	}

	public String getNextAction() {
		return ACTION + "NEXT";
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/** Whether a loaded playlist starts playing trackIndex; the screens clear it when they hand over a list. */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public PlaybackState getState() {
		return state;
	}

	/** True while no track is playing or paused: the service is idle or still loading one. */
	public boolean isStoppedOrPreparing() {
		return state == PlaybackState.Stopped || state == PlaybackState.Preparing;
	}

	public boolean hasTrack() {
		return state != PlaybackState.Stopped;
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/** Playing or paused on a track that comes over the network. */
	public boolean isStreaming() {
		return hasTrack() && currentItem != null && !currentItem.isAsset();
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	public String getCurrentTitle() {
		// Never null, so notification and error texts always have a title.
		return currentItem != null && currentItem.title != null ? currentItem.title : "";
	}

	/** In ms; -1 when unknown. */
	public int getPosition() {
		// The player exists and is prepared only in these two states; Preparing and Stopped give
		// -1 without touching it.
		return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getCurrentPosition() : -1;
	}

	/** In ms; -1 when unknown, as for a live stream. */
	public int getDuration() {
		return state == PlaybackState.Playing || state == PlaybackState.Paused ? player.getDuration() : -1;
	}

	public void seekTo(int position) {
		if (state == PlaybackState.Playing || state == PlaybackState.Paused) {
			// When the seek finishes, onSeekComplete broadcasts the new position.
			player.seekTo(position);
		}
	}

	public Playlist.RepeatMode getRepeatMode() {
		// Without a list these defaults stand in, and setRepeatMode drops the value.
		return playlist != null ? playlist.repeatMode : Playlist.RepeatMode.OFF;
	}

	public void setRepeatMode(Playlist.RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.repeatMode = repeatMode;
		}
	}

	public Playlist.ShuffleMode getShuffleMode() {
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}
}
