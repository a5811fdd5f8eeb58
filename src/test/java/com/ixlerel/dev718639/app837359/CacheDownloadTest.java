/*
 * Runs the cache service and FileDownloader against a mock HTTP server. It covers a full download
 * with autoplay, refused responses, a cancel in the middle of a download, and deletes of cached
 * files. Each test makes its request as a screen would, replays the recorded service starts, and
 * then checks the broadcasts, the item state and the files on disk.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;

public class CacheDownloadTest extends CacheTestBase {

    @Test
    public void aDownloadIsFetchedIntoTheCacheRecordedAndPlayed() throws Exception {
        AudioCacheService service = startCache();
        // An immutable pending broadcast with the action "play"; finding it sent later shows that
        // autoplay fired it.
        PendingIntent autoplay = PendingIntent.getBroadcast(app, 0, new Intent("play"), PendingIntent.FLAG_IMMUTABLE);
        String uri = download(service, "/tracks/one.mp3", audio("0123456789"), new Intent()
                .putExtra(P + "extra.AUTOPLAY", true).putExtra(P + "extra.AUTOPLAY_INTENT", autoplay));

        Intent downloaded = await(CACHE + "DOWNLOADED");
        // The progress broadcast carries the number of bytes received so far, and the
        // ten-character body gives 10.
        assertEquals(10L, await(P + "FileDownloader.broadcast.PROGRESS").getLongExtra(P + "extra.PROGRESS_BYTES", 0));
        // The downloader asks the server for audio only.
        assertEquals("audio/*", server.takeRequest().getHeader("Accept"));
        CacheItem item = service.getItem(uri);
        assertEquals(CacheItem.CacheState.DOWNLOADED, item.state);
        assertTrue(item.savedToFile);
        assertEquals(item.filePath, downloaded.getStringExtra(P + "extra.TO_PATH"));
        // The downloaded file is placed directly in the service's cache dir.
        assertEquals(service.getCacheDirPath(), new File(item.filePath).getParent());
        assertEquals("0123456789", new String(Files.readAllBytes(new File(item.filePath).toPath()), "UTF-8"));
        assertEquals("play", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // asked again, the track is already cached: no download starts to end the foreground
        assertTrue(service.startDownload(uri));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void anHttpErrorOrAnUnacceptableContentTypeEndsInError() throws Exception {
        AudioCacheService service = startCache();
        // A 404 and a 200 response typed as HTML each end in ERROR with no file left behind.
        MockResponse[] refused = {new MockResponse().setResponseCode(404),
                new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html/>")};
        for (MockResponse response : refused) {
            String uri = download(service, "/refused.mp3", response, new Intent());
            await(CACHE + "ERROR");
            assertState(CacheItem.CacheState.ERROR, service, uri);
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }

    @Test
    public void aRunningDownloadIsCancelledByItsUriAndTimestamp() throws Exception {
        AudioCacheService service = startCache();
        // The headers are delayed by 500 ms, so the download is still running when the cancel is
        // sent.
        server.enqueue(audio("0123456789").setHeadersDelay(500, TimeUnit.MILLISECONDS));
        String uri = server.url("/slow.mp3").toString();
        service.startDownload(uri);
        ServiceController<FileDownloader> downloader = runNext(FileDownloader.class);
        await(CACHE + "DOWNLOADING");

        service.cancelDownload(uri);
        // Delivers the CANCEL start that cancelDownload recorded, with start id 2 following the
        // first start's 1.
        downloader.withIntent(nextStart(FileDownloader.class)).startCommand(0, 2);
        // stopSelf: the system destroys the service, dropping the queued CANCEL intent
        assertTrue(shadowOf(downloader.get()).isStoppedBySelf());
        downloader.destroy();
        await(P + "FileDownloader.broadcast.CANCELLED");
        assertState(CacheItem.CacheState.CANCELLED, service, uri);
        // the running download stops at its progress callback and reports CANCELLED again
        await(P + "FileDownloader.broadcast.CANCELLED");
        assertState(CacheItem.CacheState.CANCELLED, service, uri);
        assertFalse(new File(service.getFilePath(uri)).exists());
        // No DOWNLOADED broadcast was sent for the cancelled download.
        assertFalse(wasSent(CACHE + "DOWNLOADED"));
    }

    @Test
    public void deleteRemovesTheCachedFileAndMakesTheEntryReadyAgain() throws Exception {
        AudioCacheService service = startCache();
        String uri = download(service, "/six.mp3", audio("six"), new Intent());
        await(CACHE + "DOWNLOADED");
        String path = service.getFilePath(uri);

        // Starts the service directly with a DELETE for the cached URI.
        start(service, new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", uri));
        assertEquals(path, await(CACHE + "DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        // After the delete the entry goes back to READY instead of being removed.
        assertState(CacheItem.CacheState.READY, service, uri);
        assertFalse(service.isDownloaded(uri));

        // a delete still running when the service is destroyed ends all the same
        uri = download(service, "/seven.mp3", audio("seven"), new Intent());
        await(CACHE + "DOWNLOADED");
        path = service.getFilePath(uri);
        start(service, new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", uri));
        // onDestroy is called by hand right after the delete is started, before its result is
        // awaited.
        service.onDestroy();
        assertEquals(path, await(CACHE + "DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
    }
}
