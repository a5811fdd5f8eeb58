/*
 * Opens the track info dialog from a row's context menu and checks what it shows. Asset tags come
 * from the shadow metadata retriever, registered before the screen opens. The stream's details
 * come from a status page served by a local MockWebServer. The tests also cover a missing status
 * page that is not asked for again, a turn while the dialog is being swapped and a turn with the
 * dialog open.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/**
 * The track info dialog that a row's context menu opens.
 */
public class LauncherScreenTrackInfoTest extends ScreenTestBase {

    /**
     * One server per test; only `serveTheStream` starts it, and `stopServer` shuts it down after
     * each test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Only the latest dialog counts, and only while it shows and holds the title_text view, so
     * other dialogs are not taken for the info.
     */
    private static boolean infoShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
    }

    /**
     * Expects a latest dialog to exist; with none this fails with a null pointer.
     */
    private static boolean dialogShows(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tagFirstTone() throws Exception {
        // Each pair is a metadata key and an index into the value array, so artist, album and year
        // get their own values.
        for (int[] tag : new int[][] {{MediaMetadataRetriever.METADATA_KEY_ARTIST, 0}, {MediaMetadataRetriever.METADATA_KEY_ALBUM, 1},
                {MediaMetadataRetriever.METADATA_KEY_YEAR, 2}}) {
            // Tags are registered against the asset's data source, before `launch`, so the dialog
            // can read them.
            ShadowMediaMetadataRetriever.addMetadata(asset("track1.wav"), tag[0], new String[] {"Tone Maker", "Tones", "2020"}[tag[1]]);
        }
    }

    /**
     * The live stream's server is this machine's MockWebServer.
     */
    private void serveTheStream() throws Exception {
        // Row 2's URI is pointed at the local server; this needs `launch` first, since the adapter
        // exists only then.
        server.start();
        ((PlaylistAdapter) list().getAdapter()).getItem(2).uri = server.url("/live").toString();
    }

    @Test
    public void anAssetsInfoShowsItsArtistAlbumAndYear() throws Exception {
        tagFirstTone();
        launch(Audioplayer_1594992093_441dba4ec1.class);
        chooseFromRowMenu(0, "Track info");
        waitFor(LauncherScreenTrackInfoTest::infoShows);

        assertEquals("First Tone", dialogText(R.id.title_text));
        assertEquals("Tone Maker", dialogText(R.id.artist_text));
        assertEquals("Tones", dialogText(R.id.album_text));
        assertEquals("2020", dialogText(R.id.year_text));
        assertEquals("A short tone", dialogText(R.id.description_text));
        assertFalse(dialogShows(R.id.shoutcast_heading));
    }

    @Test
    public void aLiveStreamsInfoComesFromItsStatusPage() throws Exception {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        serveTheStream();
        // The body is wrapped in HTML, and the dialog still finds the comma-separated values in
        // it.
        server.enqueue(new MockResponse().setBody("<html><body>12,1,40,100,9,128,Night Song</body></html>"));
        chooseFromRowMenu(2, "Track info");
        waitFor(LauncherScreenTrackInfoTest::infoShows);

        // The stream's status is asked for at /7.html on the stream's host.
        assertEquals("/7.html", server.takeRequest().getPath());
        // The dialog joins its lines with the platform's line separator.
        String crlf = System.getProperty("line.separator");
        // The last field, the song, follows the stream's title after a blank line; 12 listeners, 9
        // unique, peak 40, maximum 100 and 128 kbps come from the other fields.
        assertEquals("Example Radio" + crlf + crlf + "Night Song", dialogText(R.id.title_text));
        assertEquals("The stream is online" + crlf + "Listeners: 12 (9 unique)" + crlf + "Peak listeners: 40" + crlf
                + "Maximum listeners: 100" + crlf + "Bitrate: 128 kbps", dialogText(R.id.shoutcast_text));
        assertFalse(dialogShows(R.id.artist_heading));
        assertEquals("A live stream", dialogText(R.id.description_text));
    }

    @Test
    public void aStreamWithoutAStatusPageShowsItsTitleAndIsNotAskedAgain() throws Exception {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        serveTheStream();
        // The first reply is a 404; the second is queued only to show it is never asked for.
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("12,1,40,100,9,128,Night Song"));
        chooseFromRowMenu(2, "Track info");
        waitFor(LauncherScreenTrackInfoTest::infoShows);
        assertEquals("Example Radio", dialogText(R.id.title_text));
        assertFalse(dialogShows(R.id.shoutcast_heading));

        ShadowDialog.getLatestDialog().cancel();
        chooseFromRowMenu(2, "Track info");
        // The second opening shows the info at once, with no wait, because the missing status page
        // was remembered; the request count stays at 1.
        assertTrue(infoShows());
        assertEquals("Example Radio", dialogText(R.id.title_text));
        assertEquals(1, server.getRequestCount());
    }
    @Test
    public void aGettingInfoDialogRestoredWithoutItsTrackShowsTheToast() throws Exception {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        serveTheStream();
        // The reply is held back 300 ms so the request is still in flight when the menu choice is
        // made.
        server.enqueue(new MockResponse().setBody("12,1,40,100,9,128,Night Song").setBodyDelay(300, TimeUnit.MILLISECONDS));
        chooseFromRowMenu(2, "Track info");
        // The info arrives; the screen turns before it has swapped the dialogs.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        // Runs just that one task, then turns the screen before the dialogs are swapped; the
        // restored dialog has no track and ends in the toast.
        shadowOf(Looper.getMainLooper()).runOneTask();
        turn();

        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theInfoDialogAndThePlayerSurviveATurn() throws Exception {
        tagFirstTone();
        launch(Audioplayer_1594992093_441dba4ec1.class);
        row(0).performClick();
        runServices();
        chooseFromRowMenu(0, "Track info");
        waitFor(LauncherScreenTrackInfoTest::infoShows);

        turn();
        assertTrue(infoShows());
        // After the turn the dialog belongs to the new screen, and playback of the first tone goes
        // on.
        assertSame(screen, ShadowDialog.getLatestDialog().getOwnerActivity());
        assertEquals("Tone Maker", dialogText(R.id.artist_text));
        assertEquals("2020", dialogText(R.id.year_text));
        assertEquals("First Tone", text(R.id.track_title));
        assertTrue(shows(R.id.pause));
        assertTrue(player.get().isPlaying());
    }
}
