/*
 * Tests the second screen against the mock server of SecondScreenTestBase. The first test checks
 * that the list is written to FILE on the first launch and read back on the next launch with no
 * second request. The other tests use the refresh action: it fetches the playlist again, shows its
 * action view while it runs, keeps the old rows when the fetch fails, and keeps the playing track
 * marked wherever that track now sits.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.MenuItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The second screen's list is expandable: its playlist manager builds it from the arrays and the
 * remote playlist, saves it, loads it on the next start, and the refresh action builds it again.
 */
public class SecondScreenPlaylistTest extends SecondScreenTestBase {

    /**
     * The name the saved list is read back under with Playlist.PlaylistLoader; it must match the
     * name the screen saves under, or the first test cannot see the saved list.
     */
    private static final String FILE = "Audioplayer_1595010275_be9e4df974_playlist.json";

    private static final String MORNING = "http://audio.example.net/morning.mp3";
    private static final String EVENING = "http://audio.example.net/evening.mp3";

    /** Serves the remote playlist with these entries (title, url), each a stream the player knows. */
    private void serveEntries(String... entries) {
        StringBuilder m3u = new StringBuilder();
        // Entries come in title and url pairs, so i steps by two: ("Night Radio", STREAM, "Morning
        // Song", MORNING) runs for i = 0 and 2 and writes two #EXTINF blocks. An odd count makes
        // entries[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i += 2) {
            m3u.append("#EXTINF:95,").append(entries[i]).append('\n').append(entries[i + 1]).append('\n');
            // Registers each url as a 10000 ms item with no preparation delay, so the player can
            // prepare it when its row is played.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(entries[i + 1])), new ShadowMediaPlayer.MediaInfo(10000, 0));
        }
        // Replaces whatever page was served under PLAYLIST, so the next fetch returns only these
        // entries.
        serve(PLAYLIST, m3u.toString());
    }

    /** Launches the screen with three remote entries and plays the second, Morning Song, at row 2. */
    private void playMorningSong() {
        serveEntries("Night Radio", STREAM, "Morning Song", MORNING, "Evening Song", EVENING);
        launchSecond();
        // The screen's own row 0 comes first, so the three remote entries sit at rows 1 to 3 and
        // Morning Song at row 2.
        row(2).performClick();
        runServices();
    }

    private MenuItem refresh() {
        return optionsMenu().findItem(R.id.refresh);
    }

    @Test
    public void theFirstStartExpandsAndSavesTheListAndTheNextLoadsTheSavedFile() throws Exception {
        launchSecond();
        // One built-in row plus the single Night Radio entry the base class serves, fetched with
        // the one request counted next.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(1, server.getRequestCount());
        assertFalse(refresh().isActionViewExpanded());
        Playlist.PlaylistLoader saved = new Playlist.PlaylistLoader();
        saved.load(app, FILE);
        // Index 1 of the saved playlist holds the remote entry, the same place it has on screen.
        assertEquals("Night Radio", saved.createPlaylist(app).getItem(1).title);

        // Ends this activity so the next launch builds a new one. The request count staying at 1
        // then shows the rows came from the file.
        controller.pause().stop().destroy();
        launchSecond();
        assertEquals("Night Radio", rowTitle(1));
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void refreshBuildsTheListAgainWhileTheSpinnerShowsAndKeepsItWhenThatFails() {
        launchSecond();
        row(0).performClick();
        runServices();
        // The new page keeps Night Radio and adds Morning Song, so after the refresh the list
        // holds 1 + 2 = 3 rows.
        serve(PLAYLIST, "#EXTINF:-1,Night Radio\n" + STREAM + "\n#EXTINF:95,Morning Song\nhttp://audio.example.net/morning.mp3\n");

        // The check right after this runs before runServices, so it sees the action view still
        // expanded while the refresh is under way.
        optionsMenu().performIdentifierAction(R.id.refresh, 0);
        assertTrue(refresh().isActionViewExpanded());
        runServices();
        assertFalse(refresh().isActionViewExpanded());
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Morning Song", rowTitle(2));
        // The player goes on with the new list, on the same track.
        assertTrue(marked(0));
        assertEquals(3, player.get().getPlaylist().size());
        assertTrue(player.get().isPlaying());

        // With the page gone the dispatcher answers 404, so this refresh fails. The spinner must
        // still collapse and the three rows stay.
        pages.remove(PLAYLIST);
        optionsMenu().performIdentifierAction(R.id.refresh, 0);
        runServices();
        assertFalse(refresh().isActionViewExpanded());
        assertEquals(3, list().getAdapter().getItemCount());
    }

    @Test
    public void aRefreshWithTheSameEntriesKeepsThePlayingTrackAndNextPlaysTheRowAfterIt() {
        playMorningSong();

        // The page is unchanged, so Morning Song stays at row 2, and next moves on to row 3,
        // Evening Song.
        chooseOption(R.id.refresh);
        assertTrue(marked(2));
        click(R.id.next);
        assertEquals("Evening Song", player.get().getCurrentTitle());
    }

    @Test
    public void aRefreshWithTheEntriesReorderedMarksThePlayingTrackWhereItNowIs() {
        playMorningSong();

        // Morning Song moves from row 2 to row 1, so the mark must move with it; next then plays
        // Evening Song, now at row 2.
        serveEntries("Morning Song", MORNING, "Evening Song", EVENING, "Night Radio", STREAM);
        chooseOption(R.id.refresh);
        assertTrue(marked(1));
        assertFalse(marked(2));
        click(R.id.next);
        assertEquals("Evening Song", player.get().getCurrentTitle());
        assertTrue(marked(2));
    }
}
