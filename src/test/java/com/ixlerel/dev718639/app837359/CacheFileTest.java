/*
 * Checks how the cache map is written to disk and read back. It covers the service's save and load
 * through AudioCacheSaver and AudioCacheLoader, merging in another cache file, the
 * AudioCacheUpdater changing a file it does not hold in memory, cancels during blocked file
 * access, and eviction once the map passes its size. Services run through CacheTestBase, so each
 * step is a recorded start followed by an awaited broadcast.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

public class CacheFileTest extends CacheTestBase {

    /**
     * These keys only name entries; nothing is fetched from them.
     */
    static final String KEY = "http://example.invalid/a.mp3";
    static final String OTHER = "http://example.invalid/b.mp3";
    static final CacheItem.CacheState DOWNLOADED = CacheItem.CacheState.DOWNLOADED;

    @Test
    public void theCacheMapIsWrittenToItsFileAndReadBack() throws Exception {
        ServiceController<AudioCacheService> started = Robolectric.buildService(AudioCacheService.class).create();
        AudioCacheService first = started.get();
        first.useCacheFile("list.dat");
        runNext(AudioCacheLoader.class);
        // a cache file not written yet is reported as a plain error
        assertEquals("", await(CACHE + "ERROR").getStringExtra(P + "extra.FILE"));
        // The entry is marked as downloaded and given the DOWNLOADED state before the save, so
        // both must come back from the file.
        first.setDownloaded(KEY, true);
        first.setStatus(KEY, DOWNLOADED);
        start(first, new Intent(P + "AudioCache.action.SAVE_CACHE"));
        runNext(AudioCacheSaver.class);
        assertEquals("list.dat", await(CACHE + "SAVED").getStringExtra(P + "extra.FILENAME"));

        // as after a restart: no service and no map in memory
        started.destroy();
        // Clears the static map registered for list.dat, so the next service must read it from the
        // file.
        AudioCacheService.registerCache("list.dat", null);
        AudioCacheService second = startCache();
        // an entry made before a cache file is chosen is kept in the loaded map
        second.setStatus(OTHER, CacheItem.CacheState.QUEUED);
        second.useCacheFile("list.dat");
        runNext(AudioCacheLoader.class);
        assertEquals("list.dat", await(CACHE + "LOADED").getStringExtra(P + "extra.FILENAME"));
        assertTrue(second.isDownloaded(KEY));
        assertState(DOWNLOADED, second, KEY);
        assertState(CacheItem.CacheState.QUEUED, second, OTHER);

        // A second LOAD_CACHE of the same file leaves the loaded entries as they were.
        start(second, new Intent(P + "AudioCache.action.LOAD_CACHE"));
        runNext(AudioCacheLoader.class);
        await(CACHE + "LOADED");
        assertState(DOWNLOADED, second, KEY);
    }

    @Test
    public void anotherCacheFileIsMergedInDeletedAndNotAskedForAgain() throws Exception {
        AudioCacheMap other = new AudioCacheMap();
        other.setPath(KEY, "/a.mp3");
        other.setDownloaded(KEY, true);
        // A fresh CancelSignal lets the save run to the end.
        other.save(app, "audio_cache.dat", new CancelSignal());
        AudioCacheService service = startCache();
        service.mergeCacheFile("audio_cache.dat");
        service.useCacheFile("screen_cache.dat");
        runNext(AudioCacheLoader.class);
        await(CACHE + "LOADED");
        // Runs the other recorded loader start, so both the chosen file and the merged one have
        // been read.
        runNext(AudioCacheLoader.class);

        assertTrue(service.isDownloaded(KEY));
        assertEquals("/a.mp3", service.getFilePath(KEY));
        // The merged file is deleted later, so the test polls until it is gone.
        waitFor(() -> !app.getFileStreamPath("audio_cache.dat").exists());
        service.mergeCacheFile("audio_cache.dat");
        // Once the file has been merged and deleted, asking to merge it again records no new
        // loader start.
        assertNull(nextStart(AudioCacheLoader.class));
    }

    @Test
    public void theUpdaterMarksAKeyDownloadedInAnotherCacheFile() throws Exception {
        // The updater takes the file name, the key and the path as extras, and AUTOPLAY is passed
        // back in its SAVED broadcast.
        Intent request = new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class)
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "other.dat").putExtra(P + "extra.KEY", KEY)
                .putExtra(P + "extra.PATH", "/a.mp3").putExtra(P + "extra.AUTOPLAY", true);
        app.startService(request);
        runNext(AudioCacheUpdater.class);
        assertTrue(await(P + "AudioCacheUpdater.broadcast.SAVED").getBooleanExtra(P + "extra.AUTOPLAY", false));
        // Reads the file into a new map to see what the updater wrote.
        AudioCacheMap onDisk = new AudioCacheMap();
        onDisk.load(app, "other.dat", new CancelSignal());
        assertTrue(onDisk.isDownloaded(KEY));
        assertEquals(DOWNLOADED, onDisk.getStatus(KEY));
        assertEquals("/a.mp3", onDisk.getFilePath(KEY));

        // Without a KEY, the same request ends in the updater's ERROR broadcast.
        request.removeExtra(P + "extra.KEY");
        app.startService(request);
        runNext(AudioCacheUpdater.class);
        await(P + "AudioCacheUpdater.broadcast.ERROR");
    }

    /**
     * The cache file is a pipe, so the updater waits in its load, then in its save, until the test
     * writes or reads it; meanwhile a CANCEL arrives and the service is destroyed.
     */
    @Test
    public void aCancelWhileTheUpdaterLoadsOrSavesIsReportedAsCancelled() throws Exception {
        File pipe = app.getFileStreamPath("pipe.dat");
        pipe.getParentFile().mkdirs();
        // mkfifo creates a named pipe, and opening a pipe blocks until its other end is opened,
        // which is how the updater is held in the middle of a load or a save; exit code 0 means
        // the pipe was created.
        assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
        Intent request = new Intent(P + "AudioCacheUpdater.action.SET_DOWNLOADED", null, app, AudioCacheUpdater.class)
                .putExtra(P + "extra.AUDIO_CACHE_FILENAME", "pipe.dat").putExtra(P + "extra.KEY", KEY).putExtra(P + "extra.PATH", "/a.mp3");
        // A map with no items, which is just enough for the updater's load to finish.
        byte[] emptyMap = "{\"items\":[]}".getBytes("UTF-8");
        for (boolean whileSaving : new boolean[] {false, true}) {
            app.startService(request);
            ServiceController<AudioCacheUpdater> updater = runNext(AudioCacheUpdater.class);
            // cancelHandle is set once the updater's work has begun, and only then can the CANCEL
            // reach that work.
            waitFor(() -> handle(updater) != null);
            Object loadHandle = handle(updater);
            if (whileSaving) {
                Files.write(pipe.toPath(), emptyMap);
                // The load has taken in the written map, and a different handle object shows that
                // the save has started.
                waitFor(() -> (handle(updater) != null) && (handle(updater) != loadHandle));
            }
            // The CANCEL arrives as a second start while the worker is still blocked on the pipe.
            updater.withIntent(new Intent(P + "AudioCacheUpdater.action.CANCEL")).startCommand(0, 2);
            updater.destroy();
            if (whileSaving) {
                // Opening the read end frees the blocked save, so the worker can act on the
                // cancel.
                Files.readAllBytes(pipe.toPath());
            } else {
                // Writing to the pipe frees the blocked load in the same way.
                Files.write(pipe.toPath(), emptyMap);
            }
            await(P + "AudioCacheUpdater.broadcast.CANCELLED");
        }
    }

    private static Object handle(ServiceController<AudioCacheUpdater> updater) {
        // Reads the updater's private cancelHandle field by reflection.
        return ReflectionHelpers.getField(updater.get(), "cancelHandle");
    }

    @Test
    public void aCancelledHandleStopsALoadOrASave() throws Exception {
        AudioCacheMap map = new AudioCacheMap();
        map.setStatus(KEY, DOWNLOADED);
        CancelHandle cancelled = new CancelSignal();
        cancelled.cancel();
        // A handle that is already cancelled stops the save before any file is created.
        map.save(app, "c.dat", cancelled);
        assertFalse(app.getFileStreamPath("c.dat").exists());

        map.save(app, "c.dat", new CancelSignal());
        AudioCacheMap loaded = new AudioCacheMap();
        // The file exists now, yet the cancelled handle stops the load before KEY is read.
        loaded.load(app, "c.dat", cancelled);
        assertFalse(loaded.hasItem(KEY));
    }

    @Test
    public void anEntryPastTheCacheSizeGoesWithItsFile() throws Exception {
        File file = new File(app.getCacheDir(), "old.mp3");
        assertTrue(file.createNewFile());
        List<String> deleted = new ArrayList<>();
        // The map has a capacity of 1, and the listener receives the key, the path and whether
        // deleting the file succeeded.
        AudioCacheMap map = new AudioCacheMap(1, (key, path, success) -> deleted.add(key + " " + path + " " + success));
        map.setPath("old", file.getPath());
        map.setDownloaded("old", true);
        // A second entry takes the map past its size of one, which evicts "old" and deletes its
        // file.
        map.setStatus("new", CacheItem.CacheState.QUEUED);

        // The eviction is reported later, so the test polls for it.
        waitFor(() -> !deleted.isEmpty());
        assertEquals("old " + file.getPath() + " true", deleted.get(0));
        assertFalse(file.exists());
        assertFalse(map.hasItem("old"));
    }
}
