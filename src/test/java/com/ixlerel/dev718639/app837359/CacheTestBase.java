/*
 * Shared Robolectric setup for the cache tests. Each test gets the application, a running
 * MockWebServer, and a receiver that records every cache, downloader and updater broadcast into
 * received, which await and wasSent then read. Robolectric records service starts made by the code
 * under test instead of running them, so tests replay them with runNext. waitFor polls and idles
 * the main looper so that worker threads and broadcasts can finish.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the cache services as the system would: recorded starts are fed to real service
 * lifecycles, worker threads are waited for, and the local broadcasts they send are collected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CacheTestBase {

    static final String P = "com.ixlerel.dev718639.app837359.";
    static final String CACHE = P + "AudioCache.broadcast.";

    Application app;
    MockWebServer server = new MockWebServer();
    private String tmpDir;
    /**
     * Filled by the receiver on the main looper; await removes the intent it returns, while
     * wasSent only looks.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void setUpCache() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // What Android's ActivityThread does for an app: its cache dir becomes java.io.tmpdir.
        tmpDir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", app.getCacheDir().getAbsolutePath());
        server.start();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {"DOWNLOADING", "DOWNLOADED", "ERROR", "DELETED", "SAVED", "LOADED", "CANCELLED"}) {
            filter.addAction(CACHE + action);
        }
        filter.addAction(P + "FileDownloader.broadcast.PROGRESS");
        filter.addAction(P + "FileDownloader.broadcast.CANCELLED");
        filter.addAction(P + "AudioCacheUpdater.broadcast.SAVED");
        filter.addAction(P + "AudioCacheUpdater.broadcast.ERROR");
        filter.addAction(P + "AudioCacheUpdater.broadcast.CANCELLED");
        // Broadcasts without a category match the filter anyway; adding DEFAULT also lets those
        // that carry it match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * The broadcast manager and the registry of cache maps are static: both start empty in each test.
     */
    @After
    public void tearDownCache() throws Exception {
        server.shutdown();
        System.setProperty("java.io.tmpdir", tmpDir);
        for (Field field : new Field[] {LocalBroadcastManager.class.getDeclaredField("mInstance"),
                AudioCacheService.class.getDeclaredField("cacheMaps")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 tries spaced 10 ms apart, about ten seconds in all, before the test fails.
        for (int i = 0; i < 1000; i++) {
            // Idling runs the work posted to the main thread, where local broadcasts are
            // delivered, before each check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /**
     * Waits for the next broadcast of the action and takes it out of the list.
     */
    Intent await(String action) throws InterruptedException {
        // A lambda can only capture effectively final locals, so the found intent is passed out
        // through a one-element array.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Iterator<Intent> it = received.iterator(); it.hasNext(); ) {
                Intent intent = it.next();
                if (action.equals(intent.getAction())) {
                    // Removing the match lets a second await of the same action wait for a further
                    // broadcast, as the cancel test does with CANCELLED.
                    it.remove();
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    boolean wasSent(String action) {
        // Idles once without waiting, so only broadcasts that were already posted count.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent : received) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    AudioCacheService startCache() {
        return Robolectric.buildService(AudioCacheService.class).create().get();
    }

    static void start(Service service, Intent intent) {
        // Calls onStartCommand directly with start id 1 on the calling thread, so Robolectric
        // records no start.
        service.onStartCommand(intent, 0, 1);
    }

    /**
     * The next recorded start of the service class (earlier starts of other classes are passed
     * over), or null.
     */
    Intent nextStart(Class<? extends Service> serviceClass) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while ((intent != null) && !serviceClass.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /**
     * Starts the service with its next recorded start intent.
     */
    <T extends Service> ServiceController<T> runNext(Class<T> serviceClass) {
        Intent intent = nextStart(serviceClass);
        assertNotNull("no start of " + serviceClass.getSimpleName(), intent);
        // Builds a new service instance each time, then creates it and starts it with start id 1.
        return Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
    }

    /**
     * Serves the response at the path and asks the cache service to DOWNLOAD it, as the screens
     * do; FileDownloader then runs. Returns the URI.
     */
    String download(AudioCacheService service, String path, MockResponse response, Intent downloadIntent) {
        server.enqueue(response);
        String uri = server.url(path).toString();
        // The caller's intent keeps its own extras, such as the autoplay ones; only the action and
        // FROM_URI are set here.
        start(service, downloadIntent.setAction(P + "AudioCache.action.DOWNLOAD").putExtra(P + "extra.FROM_URI", uri));
        runNext(FileDownloader.class);
        return uri;
    }

    static MockResponse audio(String body) {
        return new MockResponse().setHeader("Content-Type", "audio/mpeg").setBody(body);
    }

    static void assertState(CacheItem.CacheState expected, AudioCacheService service, String uri) {
        assertEquals(expected, service.getItem(uri).state);
    }
}
