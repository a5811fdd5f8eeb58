/*
 * Drives AudioService directly through start intents, with ShadowMediaPlayer playing five
 * one-second media, and records the service's local broadcasts. `setUp` registers the media and
 * the receiver before the service is built and bound, so nothing it sends is lost. `send` mimics a
 * screen: it hands over the list, resets the index and auto-play, then starts one command. The
 * tests then read state, position, titles, the foreground notification and the broadcast order.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackServiceTest {
	/**
	 * Prefixes of the service's actions, extras and broadcasts, and the screen class that its
	 * notification must open.
	 */
	private static final String ACTION = "com.ixlerel.dev718639.app837359.audio.action.";
	private static final String EXTRA = "com.ixlerel.dev718639.app837359.extra.";
	private static final String BROADCAST = "com.ixlerel.dev718639.app837359.broadcast.";
	private static final String SCREEN = "com.ixlerel.dev718639.app837359.Audioplayer_1594992093_441dba4ec1";

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> broadcasts = new ArrayList<>();
	private Playlist playlist;
	private AudioService service;
	/**
	 * Raised on every `send`, so each command has its own start id.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		// The host's part: the media its player can play, 1 s each. An asset is known by its
		// offset in the apk, a remote track by its URI.
		DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
		String[] files = {"track1.wav", "track2.wav", "https://media.test/3.mp3", "https://media.test/4.mp3", "https://media.test/5.mp3"};
		for (String file : files) {
			DataSource source;
			if (file.endsWith(".wav")) {
				// The descriptor is opened only to read the asset's start offset, then closed.
				AssetFileDescriptor fd = app.getAssets().openFd("audio/" + file);
				source = DataSource.toDataSource("asset@" + fd.getStartOffset());
				fd.close();
			}
			else {
				source = DataSource.toDataSource(app, Uri.parse(file));
			}
			// Duration 1000 ms and no preparation delay, so a track is ready as soon as the looper
			// runs.
			ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		String[] titles = {"One", "Two", "Three", "Four", "Five"};
		// Types run asset, asset, remote, remote, live; the two assets play from the apk and the
		// rest by URI.
		playlist = new Playlist.Builder("screen/playlist_1", "Songs")
				.addTracks(files, titles, new String[5], new String[] {"asset", "asset", "remote", "remote", "live"})
				.build();
		// The notification's content intent opens this class, as the first test asserts.
		playlist.className = SCREEN;

		IntentFilter filter = new IntentFilter();
		// Collects all five broadcast actions into one list, in the order they arrive.
		for (String action : new String[] {"STATE_CHANGED", "POSITION_CHANGED", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED", "ERROR"}) {
			filter.addAction(BROADCAST + action);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
		// Built, created and bound with no start command; each test's `send` delivers its
		// commands.
		service = Robolectric.buildService(AudioService.class, new Intent(ACTION + "START")).create().bind().get();
	}

	/** As a screen does: hand the service its list, then start it with an action. */
	private void send(String action, int trackIndex) {
		// The list, index 0 and auto-play off are set again before every command; commands that
		// need no track pass -1.
		service.setPlaylist(playlist);
		service.trackIndex = 0;
		service.setAutoPlay(false);
		service.onStartCommand(new Intent(ACTION + action).putExtra(EXTRA + "TRACK_INDEX", trackIndex), 0, ++startId);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * An intent without extras, or without that extra, gives "null"; with an empty extra name the
	 * list just counts the broadcasts.
	 */
	private List<String> received(String action, String extra) {
		List<String> values = new ArrayList<>();
		for (Intent intent : broadcasts) {
			if ((BROADCAST + action).equals(intent.getAction())) {
				values.add(String.valueOf(intent.getExtras() == null ? null : intent.getExtras().get(EXTRA + extra)));
			}
		}
		return values;
	}

	@Test
	public void playsAnAssetWithItsPositionDurationTitleAndNotification() {
		send("PLAY", 0);

		// Play goes through Preparing to Playing, with one title and one track-changed broadcast.
		assertEquals(Arrays.asList("Preparing", "Playing"), received("STATE_CHANGED", "STATE"));
		assertEquals(Arrays.asList("One"), received("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
		assertEquals(1, received("TRACK_CHANGED", "").size());
		assertEquals(AudioService.PlaybackState.Playing, playlist.playbackState);
		assertEquals(1000, service.getDuration());
		// The clock moves only when idled, so 300 ms of playing reads as position 300.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertEquals(300, service.getPosition());
		assertFalse(service.isStreaming());

		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(SCREEN, open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromNotification", false));
	}

	@Test
	public void pausesResumesWhereItWasAndSeeks() {
		// Index 2 is remote: after 400 ms it pauses, and another 400 ms leave the position at 400.
		send("PLAY", 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		send("PAUSE", -1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(service.isPaused());
		assertEquals(400, service.getPosition());

		// Playing the same index again resumes at 400 rather than preparing anew; no second
		// Preparing appears.
		send("PLAY", 2);
		assertTrue(service.isPlaying());
		assertEquals(400, service.getPosition());
		assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing"), received("STATE_CHANGED", "STATE"));

		// The seek is broadcast once, with its position 700.
		service.seekTo(700);
		idle();
		assertEquals(Arrays.asList("700"), received("POSITION_CHANGED", "SEEK_POSITION"));
		assertTrue(service.isStreaming());
	}

	@Test
	public void stopsAndLeavesTheForeground() {
		send("PLAY", 0);
		send("STOP", -1);

		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
		assertFalse(service.hasTrack());
		// With no track, both position and duration read -1.
		assertEquals(-1, service.getPosition());
		assertEquals(-1, service.getDuration());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void nextAndPreviousMoveThroughTheList() {
		send("PLAY", 0);
		send("NEXT", -1);
		assertEquals("Two", service.getCurrentTitle());
		assertEquals(1, playlist.currentIndex());
		send("PREV", -1);
		assertEquals("One", service.getCurrentTitle());
		assertEquals(Arrays.asList("One", "Two", "One"), received("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
	}

	@Test
	public void theEndOfATrackFollowsTheRepeatMode() {
		// With ONE_TRACK, the end of the first 1000 ms track starts it again, so its title is
		// announced twice.
		playlist.repeatMode = Playlist.RepeatMode.ONE_TRACK;
		send("PLAY", 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList("One", "One"), received("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
		assertTrue(service.isPlaying());

		service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
		// ALL_TRACKS at the last index (4) wraps round to index 0.
		send("PLAY", 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("One", service.getCurrentTitle());
		assertEquals(0, playlist.currentIndex());

		service.setRepeatMode(Playlist.RepeatMode.OFF);
		// With OFF, the end of the last track stops the service and leaves no current index (-1).
		send("PLAY", 4);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
		assertEquals(-1, playlist.currentIndex());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void shuffleKeepsTheCurrentTrackAndNextFollowsTheNewOrder() {
		send("PLAY", 2);
		AudioItem playing = service.getCurrentItem();
		List<String> before = new ArrayList<>();
		for (int i = 0; i < playlist.size(); i++) {
			before.add(playlist.getUri(i));
		}

		// The current item stays at index 2, and the set of URIs is the same as before, only
		// reordered.
		playlist.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
		playlist.shuffle();
		assertSame(playing, playlist.getItem(2));
		List<String> after = new ArrayList<>();
		for (int i = 0; i < playlist.size(); i++) {
			after.add(playlist.getUri(i));
		}
		assertEquals(new HashSet<>(before), new HashSet<>(after));

		// Next follows the new order, landing on whatever item 3 now is.
		send("NEXT", -1);
		assertSame(playlist.getItem(3), service.getCurrentItem());
		assertEquals(Playlist.ShuffleMode.SHUFFLE, service.getShuffleMode());
	}

	@Test
	public void aPlayWithoutItsPlaylistHasTheManagerLoadItAndThenPlays() {
		// The play names a list the service does not hold and carries a pending intent that loads
		// it.
		Intent load = new Intent("manager.action.LOAD").setClassName(app, SCREEN + "_PlaylistManager");
		service.onStartCommand(new Intent(ACTION + "PLAY")
				.putExtra(EXTRA + "TRACK_INDEX", 1)
				.putExtra(EXTRA + "PLAYLIST_ID", playlist.id)
				.putExtra(EXTRA + "PLAYLIST_LOAD_INTENT", PendingIntent.getService(app, 0, load, PendingIntent.FLAG_IMMUTABLE)), 0, 1);
		// Instead of playing, the service fires the load intent and stays without a list.
		assertEquals("manager.action.LOAD", shadowOf(app).getNextStartedService().getAction());
		assertNull(service.getPlaylist());

		// Once the loaded list is handed over, the pending play runs on index 1 and starts "Two".
		AudioService.onPlaylistLoaded(playlist);
		idle();
		assertSame(playlist, service.getPlaylist());
		assertEquals("Two", service.getCurrentTitle());
		assertTrue(service.isPlaying());
	}

	@Test
	public void aTrackThatCannotBePlayedAnswersWithAnError() {
		// This URI has no media info registered with the shadow player, so it cannot be played.
		playlist = new Playlist.Builder("screen/playlist_2", "Broken")
				.addTracks(new String[] {"https://media.test/gone.mp3"}, new String[] {"Gone"}, new String[1], new String[] {"remote"})
				.build();
		send("PLAY", 0);

		// The failure is broadcast once as an error with the track's title, and the service ends
		// stopped.
		assertEquals(Arrays.asList("Unable to play Gone"), received("ERROR", "ERROR_MESSAGE"));
		assertEquals(AudioService.PlaybackState.Stopped, service.getState());
	}
}
