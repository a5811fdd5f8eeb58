package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;

import org.junit.Test;

/**
 * The second screen's list is expandable: its playlist manager builds it from the arrays and the
 * remote playlist, saves it, loads it on the next start, and the refresh action builds it again.
 */
public class SecondScreenPlaylistTest extends SecondScreenTestBase {

    private static final String FILE = "Audioplayer_1595010275_be9e4df974_playlist.json";

    private MenuItem refresh() {
        return optionsMenu().findItem(R.id.refresh);
    }

    @Test
    public void theFirstStartExpandsAndSavesTheListAndTheNextLoadsTheSavedFile() throws Exception {
        launchSecond();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals(1, server.getRequestCount());
        assertFalse(refresh().isActionViewExpanded());
        Playlist.PlaylistLoader saved = new Playlist.PlaylistLoader();
        saved.load(app, FILE);
        assertEquals("Night Radio", saved.createPlaylist(app).getItem(1).title);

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
        serve(PLAYLIST, "#EXTINF:-1,Night Radio\n" + STREAM + "\n#EXTINF:95,Morning Song\nhttp://audio.example.net/morning.mp3\n");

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

        pages.remove(PLAYLIST);
        optionsMenu().performIdentifierAction(R.id.refresh, 0);
        runServices();
        assertFalse(refresh().isActionViewExpanded());
        assertEquals(3, list().getAdapter().getItemCount());
    }
}
