/*
 * Tests that open a row's Track info and wait for the info dialog. An asset's tags come through
 * ShadowMediaMetadataRetriever, and a stream's status comes from its 7.html page on the mock
 * server. Screen turns are also tried while a lookup or dialog swap is pending. infoShows
 * recognises the info dialog by its title_text view and waitFor polls it, so each test reads the
 * dialog only once it is up.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The track info that a row's context menu asks for, through the screen's RemoteInfoCallback,
 * FileInfoCallback, InfoErrorRunnable and NoTrackRunnable.
 */
public class SecondScreenTrackInfoTest extends SecondScreenTestBase {

    private static boolean infoShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog that holds title_text counts; no dialog, or any other latest
        // dialog, gives false.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null;
    }

    private static boolean dialogShows(int id) {
        // Reads the latest dialog without a null check, so call it only once a dialog is known to
        // exist.
        return ShadowDialog.getLatestDialog().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void askForInfo(int position) throws Exception {
        chooseFromRowMenu(position, "Track info");
        waitFor(SecondScreenTrackInfoTest::infoShows);
    }

    @Test
    public void anAssetsInfoShowsItsArtistAlbumAndYear() throws Exception {
        // tags[i] goes with keys[i], so both arrays must keep the same length and order.
        String[] tags = {"Tone Maker", "Tones", "2021"};
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(asset("track3.wav"), keys[i], tags[i]);
        }
        launchSecond();
        askForInfo(0);

        assertEquals("Third Tone", dialogText(R.id.title_text));
        assertEquals("Tone Maker", dialogText(R.id.artist_text));
        assertEquals("Tones", dialogText(R.id.album_text));
        assertEquals("2021", dialogText(R.id.year_text));
        assertEquals("A higher tone", dialogText(R.id.description_text));
        assertFalse(dialogShows(R.id.shoutcast_heading));
    }

    @Test
    public void anAssetsInfoStillAskedForWhenTheScreenTurnsShowsWhileItsListLoadsAgain() throws Exception {
        launchSecond();
        // the lookup of the asset's tags has not run when the screen turns
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        chooseFromRowMenu(0, "Track info");
        turn();

        waitFor(SecondScreenTrackInfoTest::infoShows);
        assertEquals("Third Tone", dialogText(R.id.title_text));
        assertEquals("A higher tone", dialogText(R.id.description_text));
    }

    @Test
    public void anAssetThatCannotBeOpenedShowsItsTitleAndDescriptionOnly() throws Exception {
        launchSecond();
        ((PlaylistAdapter) list().getAdapter()).getItem(0).uri = "missing.wav";
        askForInfo(0);

        assertEquals("Third Tone", dialogText(R.id.title_text));
        assertFalse(dialogShows(R.id.artist_heading));
        assertEquals("A higher tone", dialogText(R.id.description_text));
    }

    @Test
    public void aLiveStreamsInfoComesFromItsStatusPageAndAMissingPageIsNotAskedForAgain() throws Exception {
        launchSecond();
        serve("7.html", "<html><body>12,1,40,100,9,128,Night Song</body></html>");
        askForInfo(1);

        // The first recorded request is the launch's playlist fetch; the second is the status
        // page.
        server.takeRequest();
        assertEquals("GET http://radio.example.net:8000/7.html HTTP/1.1", server.takeRequest().getRequestLine());
        // The dialog's lines are joined with the platform line separator, so the expected text is
        // built with it rather than "\n".
        String crlf = System.getProperty("line.separator");
        assertEquals("Night Radio" + crlf + crlf + "Night Song", dialogText(R.id.title_text));
        assertEquals("The stream is online" + crlf + "Listeners: 12 (9 unique)" + crlf + "Peak listeners: 40" + crlf
                + "Maximum listeners: 100" + crlf + "Bitrate: 128 kbps", dialogText(R.id.shoutcast_text));
        assertFalse(dialogShows(R.id.artist_heading));
        assertEquals("From the example playlist", dialogText(R.id.description_text));

        // Removing the page makes the next lookup get a 404. The dialog then shows the plain title
        // and no shoutcast part, and the third ask sends no request at all.
        pages.remove("7.html");
        ShadowDialog.getLatestDialog().cancel();
        askForInfo(1);
        assertEquals("Night Radio", dialogText(R.id.title_text));
        assertFalse(dialogShows(R.id.shoutcast_heading));
        int requests = server.getRequestCount();
        ShadowDialog.getLatestDialog().cancel();
        askForInfo(1);
        assertEquals("Night Radio", dialogText(R.id.title_text));
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void aGettingInfoDialogRestoredWithoutItsTrackShowsTheToast() throws Exception {
        launchSecond();
        // The 300 ms body delay keeps the answer pending long enough for the test to turn the
        // screen between its arrival and the dialog swap.
        pages.put("7.html", new MockResponse().setBody("12,1,40,100,9,128,Night Song").setBodyDelay(300, TimeUnit.MILLISECONDS));
        chooseFromRowMenu(1, "Track info");
        // The info arrives; the screen turns before it has swapped the dialogs.
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).runOneTask();
        turn();

        // The restored dialog has no track after the turn, and that case ends in this toast.
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
    }
}
