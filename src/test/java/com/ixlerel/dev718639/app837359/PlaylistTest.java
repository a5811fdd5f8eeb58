/*
 * Exercises Playlist with its nested Builder and PlaylistLoader under Robolectric. A built
 * playlist is saved to a file, loaded back and turned into an equal playlist. A builder whose
 * tracks include a remote M3U URL fetches and expands that URL from a local MockWebServer when
 * built. Each test enqueues its own response before building. The cancellation test runs build on
 * a second thread, so the main thread can watch it run and cancel it mid-download.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();

	@After
	public void tearDown() throws Exception {
		// Each test has a new server instance, so shutting it down here frees whatever that test's
		// build request used.
		server.shutdown();
	}

	private Playlist.Builder radioBuilder() {
		// The arrays hold paths, titles, descriptions and types, matched by position. The second
		// track, typed playlist, points at the mock server, so building this builder sends one
		// request that the test must have enqueued a response for.
		return new Playlist.Builder("screen/playlist_2", "Radio").addTracks(
				new String[] {"track1.wav", server.url("/radio.m3u").toString()},
				new String[] {"One", "Radio"},
				new String[] {"an asset", "a station"},
				new String[] {"asset", "playlist"});
	}

	@Test
	public void aSavedPlaylistIsReadBackWithTheTimeItWasWritten() throws Exception {
		Playlist playlist = new Playlist.Builder("screen/playlist_1", "Songs").addTracks(
				new String[] {"track1.wav", "https://media.test/2.mp3", "https://media.test/live"},
				new String[] {"One", "Two", "Live"}, new String[] {"first", "second", "third"},
				new String[] {"asset", "remote", "live"}).build();
		// These fields are set after build and checked after the round trip, so the saved form
		// must carry author, className and each item's artist.
		playlist.author = "Author";
		playlist.className = "some.Screen";
		playlist.getItem(1).artist = "Artist";

		// Lower bound for the timestamp read back; the upper bound is taken once loading has
		// finished.
		long before = System.currentTimeMillis();
		new Playlist.PlaylistLoader(playlist).save(app, "list.json");
		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.load(app, "list.json");

		assertFalse(loader.isCancelled() || loader.isFailed());
		assertTrue(loader.timestamp >= before && loader.timestamp <= System.currentTimeMillis());
		Playlist read = loader.createPlaylist(app);
		assertTrue(read.matches(playlist));
		assertEquals("Author", read.author);
		assertEquals("some.Screen", read.className);
		// The folder is never set on this playlist, so the expected "audio" is the value a built
		// playlist already has, carried through the file.
		assertEquals("audio", read.folder);
		assertEquals("Artist", read.getItem(1).artist);
		assertEquals("second", read.getItem(1).description);
		assertTrue(read.getItem(2).type.isLive());
		assertTrue(read.getItem(0).isAsset());

		// A missing file must surface as FileNotFoundException thrown from load itself, not as a
		// failed state on the loader.
		try {
			new Playlist.PlaylistLoader().load(app, "missing.json");
			throw new AssertionError("read a missing file");
		}
		catch (FileNotFoundException expected) {
		}
		Playlist.PlaylistLoader cancelled = new Playlist.PlaylistLoader();
		// The loader is marked cancelled before load, so it stays cancelled and createPlaylist
		// returns null even though the file exists and was just written.
		cancelled.state = Playlist.PlaylistLoader.State.CANCELLED;
		cancelled.load(app, "list.json");
		assertTrue(cancelled.isCancelled());
		assertNull(cancelled.createPlaylist(app));
	}

	@Test
	public void expansionListsTheEntriesOfARemotePlaylist() throws Exception {
		// The two #EXTINF entries replace the single playlist track: the asset plus two entries
		// gives the three items asserted below. Duration -1 makes the first entry live, and the
		// relative song.mp3 resolves against the playlist's URL on the mock server.
		server.enqueue(new MockResponse().setBody("#EXTM3U\n#EXTINF:-1,Station\nhttp://radio.test/stream\n#EXTINF:95,Song\nsong.mp3\n"));
		Playlist.Builder expander = radioBuilder();
		// Before build, the builder reports pending because a remote playlist is still to be
		// expanded.
		assertTrue(expander.isPending());

		Playlist playlist = expander.build();

		assertEquals(3, playlist.size());
		assertEquals("One", playlist.getItem(0).title);
		assertTrue(playlist.getItem(0).isAsset());
		assertEquals("Station", playlist.getItem(1).title);
		assertEquals("http://radio.test/stream", playlist.getUri(1));
		assertTrue(playlist.getItem(1).type.isLive());
		assertEquals(server.url("/song.mp3").toString(), playlist.getUri(2));
		assertTrue(playlist.getItem(2).isDownloadable());
		// Expanded entries take the description of the playlist track they came from.
		assertEquals("a station", playlist.getItem(2).description);
		assertFalse(expander.isPending() || expander.isRunning() || expander.isCancelled());
	}

	@Test
	public void aCancelledExpansionStopsAndBuildsNothing() throws Exception {
		// A slow server: a byte every 250 ms, 17 s in all.
		server.enqueue(new MockResponse().setBody("#EXTM3U stations of a slow server, one by one\nhttp://radio.test/stream\n")
				.throttleBody(1, 250, TimeUnit.MILLISECONDS));
		final Playlist.Builder expander = radioBuilder();
		final AtomicReference<Playlist> result = new AtomicReference<>();
		Thread worker = new Thread(() -> result.set(expander.build()));
		worker.start();
		// Waits up to 5 s for the worker's request to reach the server; the extra 200 ms lets the
		// builder start reading the throttled body before isRunning is checked.
		server.takeRequest(5, TimeUnit.SECONDS);
		Thread.sleep(200);
		assertTrue(expander.isRunning());

		// The body takes far longer than the 3 s join, so the worker ending in time shows that
		// cancel abandoned the read, and build returned null.
		expander.cancel();
		worker.join(3000);

		assertFalse(worker.isAlive());
		assertTrue(expander.isCancelled());
		assertNull(result.get());
	}
}
