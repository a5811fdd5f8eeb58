/*
 * Runs every playlist manager class, found by reflection from its name part, through load, expand,
 * save, cancel and status queries. `start` builds the manager and swaps its base context for one
 * whose resources serve the tests' arrays, and only then delivers the intent. `finish` drains the
 * manager's worker looper and then the main looper, and returns the broadcast names without their
 * prefix. Each manager's current playlist is static, so tests set it before a run and read it
 * after; all managers write the same file name here.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the playlist managers with the intents the screens send and collects their local
 * broadcasts. The four track arrays of an EXPAND are the tests' own, served under ids 1 to 4.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	private static final String P = "com.ixlerel.dev718639.app837359.";
	private static final String EXTRA = P + "PlaylistManager.extra.";
	private static final String LAUNCHER = "1594992093_441dba4ec1";
	private static final String FILE = "Audioplayer_1594992093_441dba4ec1_playlist.json";
	/**
	 * The other managers' name parts, checked in turn with the launcher's.
	 */
	private static final String[] OTHERS = {"1595000877_2973b67925", "1595005463_ab6d11942d", "1595010275_be9e4df974",
			"1595012312_dfb4dad6cc", "1595014487_f532d77874", "1595074956_d682550df9", "1595078120_0ade833d96",
			"1595079261_49a8f8de46", "1595080268_f0ed5ce5dc"};

	private final Application app = RuntimeEnvironment.getApplication();
	private final MockWebServer server = new MockWebServer();
	private final List<Intent> received = new ArrayList<>();
	/**
	 * Keys 1 to 4 are the resource ids the EXPAND intent names.
	 */
	private final Map<Integer, String[]> arrays = new HashMap<>();

	@Before
	public void setUp() {
		IntentFilter filter = new IntentFilter();
		// One receiver hears the five broadcasts of all ten managers.
		for (String manager : OTHERS) {
			addBroadcasts(filter, manager);
		}
		addBroadcasts(filter, LAUNCHER);
		// An intent carrying the default category matches only if the filter lists it too, hence
		// this line.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
		tracks(new String[] {"track1.wav", "track2.wav"}, new String[] {"One", "Two"}, new String[] {"asset", "asset"});
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
		// The broadcast manager is a singleton that keeps this test's receiver; clearing it stops
		// receivers piling up across tests.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	private static void addBroadcasts(IntentFilter filter, String manager) {
		for (String name : new String[] {"PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED", "PLAYLIST_SAVED", "ERROR"}) {
			filter.addAction(P + "Audioplayer_" + manager + ".PlaylistManager.broadcast." + name);
		}
	}

	private void tracks(String[] files, String[] titles, String[] types) {
		arrays.put(1, files);
		arrays.put(2, titles);
		// Descriptions reuse the titles, so id 3 serves the same array as id 2.
		arrays.put(3, titles);
		arrays.put(4, types);
	}

	private static Class<Service> managerClass(String manager) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<Service> managerClass = (Class<Service>) Class.forName(P + "Audioplayer_" + manager + "_PlaylistManager");
		return managerClass;
	}

	private static Intent intent(String manager, String action) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// An explicit intent for the manager's class; every request carries the shared file name.
		return new Intent(P + "Audioplayer_" + manager + ".PlaylistManager.action." + action, null, app, managerClass(manager))
				.putExtra(EXTRA + "FILENAME", FILE);
	}

	private static Intent expandIntent(String manager) throws ClassNotFoundException {
		// With saving after expanding, a successful run sends PLAYLIST_EXPANDED and then
		// PLAYLIST_SAVED.
		return intent(manager, "EXPAND").putExtra(EXTRA + "FILES_RES_ID", 1).putExtra(EXTRA + "TITLES_RES_ID", 2)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", 3).putExtra(EXTRA + "TRACK_TYPES_RES_ID", 4)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	/** Creates the manager and hands it the intent; its resources serve the tests' arrays. */
	private ServiceController<Service> start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<Service> managerClass = (Class<Service>) Class.forName(intent.getComponent().getClassName());
		// `create` runs first; the base context is swapped before `startCommand`, so the manager
		// reads the tests' arrays when it handles the intent.
		ServiceController<Service> controller = Robolectric.buildService(managerClass, intent).create();
		final Resources resources = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
			@Override
			public String[] getStringArray(int id) {
				return arrays.get(id);
			}
		};
		ReflectionHelpers.setField(ContextWrapper.class, controller.get(), "mBase", new ContextWrapper(app) {
			@Override
			public Resources getResources() {
				return resources;
			}
		});
		return controller.startCommand(0, 1);
	}

	/** Waits until the manager's worker thread is idle, then returns the broadcasts sent meanwhile. */
	private List<String> finish(ServiceController<Service> controller) {
		// The manager's work runs on its own looper; draining it first and then the main looper
		// lets the local broadcasts reach the receiver.
		Looper worker = ReflectionHelpers.getField(controller.get(), "mServiceLooper");
		shadowOf(worker).idle();
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
		List<String> names = new ArrayList<>();
		for (Intent intent : received) {
			// Keeps only the part after "broadcast.", e.g. "PLAYLIST_SAVED".
			names.add(intent.getAction().replaceAll(".*broadcast\\.", ""));
		}
		return names;
	}

	private List<String> run(Intent intent) throws ClassNotFoundException {
		received.clear();
		return finish(start(intent));
	}

	private String status() {
		// The STATUS extra of the latest broadcast.
		return received.get(received.size() - 1).getStringExtra(EXTRA + "STATUS");
	}

	private Playlist readBack() throws Exception {
		Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
		loader.load(app, FILE);
		return loader.createPlaylist(app);
	}

	private static Playlist emptyList(String id) {
		// The builder is given nulls and its id is set afterwards, giving an empty list with just
		// an id.
		Playlist.Builder builder = new Playlist.Builder(null, null);
		builder.id = id;
		return builder.build();
	}

	@Test
	public void loadReadsAFreshFileAndReportsAStaleOrMissingOne() throws Exception {
		// The maximum age is 86400000 ms, one day.
		Intent load = intent(LAUNCHER, "LOAD").putExtra(EXTRA + "MAX_AGE_MILLISECS", 86400000L);
		// With no file the load fails with NOT_FOUND.
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), run(load));
		assertEquals("NOT_FOUND", status());

		OutputStream out = app.openFileOutput(FILE, Context.MODE_PRIVATE);
		// A timestamp of 1 is far older than one day, so the file is reported STALE.
		out.write("{\"id\":\"old\",\"tracks\":[],\"timestamp\":1}".getBytes("UTF-8"));
		out.close();
		assertEquals(Arrays.asList("PLAYLIST_NOT_LOADED"), run(load));
		assertEquals("STALE", status());

		Playlist saved = new Playlist.Builder("saved", "Saved").addTracks(arrays.get(1), arrays.get(2), arrays.get(3), arrays.get(4)).build();
		new Playlist.PlaylistLoader(saved).save(app, FILE);
		// The saved list loads, becomes the current playlist and its id travels in the broadcast.
		assertEquals(Arrays.asList("PLAYLIST_LOADED"), run(load));
		Playlist current = Audioplayer_1594992093_441dba4ec1_PlaylistManager.getCurrentPlaylist();
		assertTrue(current.matches(saved));
		assertEquals("saved", received.get(0).getStringExtra(EXTRA + "PLAYLIST_ID"));
	}

	@Test
	public void expandBuildsTheListFromTheArraysAndSavesIt() throws Exception {
		Audioplayer_1594992093_441dba4ec1_PlaylistManager.setCurrentPlaylist(emptyList("screen/playlist_2"));
		// Two asset tracks are built into the list, which keeps its id and is then read back from
		// the file unchanged.
		assertEquals(Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), run(expandIntent(LAUNCHER)));
		Playlist expanded = Audioplayer_1594992093_441dba4ec1_PlaylistManager.getCurrentPlaylist();
		assertEquals("screen/playlist_2", expanded.id);
		assertEquals(2, expanded.size());
		assertEquals("track2.wav", expanded.getUri(1));
		assertTrue(readBack().matches(expanded));

		Audioplayer_1594992093_441dba4ec1_PlaylistManager.setCurrentPlaylist(null);
		// With no current playlist there is nothing to expand, so the run ends in ERROR with
		// ERROR_EXPANDING.
		assertEquals(Arrays.asList("ERROR"), run(expandIntent(LAUNCHER)));
		assertEquals("ERROR_EXPANDING", status());
	}

	@Test
	public void saveWritesTheCurrentPlaylist() throws Exception {
		Playlist playlist = new Playlist.Builder("screen/playlist_2", "Songs").addTracks(arrays.get(1), arrays.get(2), arrays.get(3), arrays.get(4)).build();
		Audioplayer_1594992093_441dba4ec1_PlaylistManager.setCurrentPlaylist(playlist);
		assertEquals(Arrays.asList("PLAYLIST_SAVED"), run(intent(LAUNCHER, "SAVE")));
		assertTrue(readBack().matches(playlist));
	}

	@Test
	public void cancelDuringAnExpansionDropsItsResult() throws Exception {
		// The M3U reply is delayed 300 ms so the expansion is still fetching when the cancel
		// arrives.
		server.enqueue(new MockResponse().setBody("#EXTM3U\nhttp://radio.test/live\n").setBodyDelay(300, TimeUnit.MILLISECONDS));
		tracks(new String[] {server.url("/radio.m3u").toString()}, new String[] {"Radio"}, new String[] {"playlist"});
		Playlist base = emptyList("screen/playlist_2");
		Audioplayer_1594992093_441dba4ec1_PlaylistManager.setCurrentPlaylist(base);
		ServiceController<Service> controller = start(expandIntent(LAUNCHER));
		// Waiting for the request shows the expansion has started before the cancel is sent.
		assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
		// The cancel comes as a second command while the worker is busy.
		controller.withIntent(intent(LAUNCHER, "CANCEL")).startCommand(0, 2);

		assertEquals(Arrays.asList("ERROR"), finish(controller));
		assertEquals("CANCELLED_EXPANDING", status());
		// The dropped result leaves the current playlist as the very same object.
		assertSame(base, Audioplayer_1594992093_441dba4ec1_PlaylistManager.getCurrentPlaylist());

		// in every manager, an expansion handled after a cancel ends cancelled, with one error
		List<String> managers = new ArrayList<>(Arrays.asList(OTHERS));
		managers.add(LAUNCHER);
		for (String manager : managers) {
			// The static field is set directly, since the other managers are reached only by
			// reflection.
			ReflectionHelpers.setStaticField(managerClass(manager), "currentPlaylist", emptyList(manager));
			received.clear();
			controller = start(intent(manager, "CANCEL"));
			// Here the cancel is handled before the expansion starts.
			controller.withIntent(expandIntent(manager)).startCommand(0, 2);
			assertEquals(manager, Arrays.asList("ERROR"), finish(controller));
			assertEquals(manager, "CANCELLED_EXPANDING", status());
		}
	}

	@Test
	public void statusQueriesAnswerFromTheStoredStatus() {
		SharedPreferences prefs = app.getSharedPreferences(P + "Audioplayer_1594992093_441dba4ec1.PlaylistManager", 0);
		// EXPANDING answers yes to all three queries; SAVING answers yes only to isSaving.
		prefs.edit().putString("STATUS", "EXPANDING").commit();
		assertTrue(Audioplayer_1594992093_441dba4ec1_PlaylistManager.isLoading(app));
		assertTrue(Audioplayer_1594992093_441dba4ec1_PlaylistManager.isExpanding(app));
		assertTrue(Audioplayer_1594992093_441dba4ec1_PlaylistManager.isSaving(app));
		prefs.edit().putString("STATUS", "SAVING").commit();
		assertFalse(Audioplayer_1594992093_441dba4ec1_PlaylistManager.isLoading(app));
		assertFalse(Audioplayer_1594992093_441dba4ec1_PlaylistManager.isExpanding(app));
		assertTrue(Audioplayer_1594992093_441dba4ec1_PlaylistManager.isSaving(app));
	}

	@Test
	public void eachOtherManagerExpandsSavesAndLoads() throws Exception {
		for (String manager : OTHERS) {
			Class<Service> managerClass = managerClass(manager);
			// Each manager starts from an empty list of its own before expanding.
			ReflectionHelpers.setStaticField(managerClass, "currentPlaylist", emptyList(manager));
			assertEquals(manager, Arrays.asList("PLAYLIST_EXPANDED", "PLAYLIST_SAVED"), run(expandIntent(manager)));
			Playlist expanded = ReflectionHelpers.callStaticMethod(managerClass, "getCurrentPlaylist");
			assertEquals(manager, 2, expanded.size());
			assertTrue(manager, readBack().matches(expanded));
			// The file is deleted so the SAVE that follows has to write it anew.
			app.deleteFile(FILE);

			assertEquals(manager, Arrays.asList("PLAYLIST_SAVED"), run(intent(manager, "SAVE")));
			assertEquals(manager, Arrays.asList("PLAYLIST_LOADED"), run(intent(manager, "LOAD")));
			Playlist loaded = ReflectionHelpers.callStaticMethod(managerClass, "getCurrentPlaylist");
			// The loaded list is a new object with the same content as the expanded one.
			assertTrue(manager, loaded != expanded && loaded.matches(expanded));
		}
	}
}
