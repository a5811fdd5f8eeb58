/*
 * Checks what the launcher screen lists and what a tap on a row starts: three rows, two tones and
 * a live stream, with controls that follow the service's broadcasts. It also covers the auto-play
 * extra, a shuffled service order that differs from the shown rows, the blinking time while paused
 * and a failed stream.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

/**
 * The launcher screen's list and what a tap on a row starts.
 */
public class LauncherScreenListTest extends ScreenTestBase {

    /**
     * Reads the text of one view inside the row at that position.
     */
    private String rowText(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private boolean marked(int position) {
        return row(position).findViewById(R.id.row_playing).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theLauncherOpensTheScreenWithItsTracks() {
        launch(Audioplayer_1594992093_441dba4ec1.class);

        assertEquals("Audio Player", screen.getTitle().toString());
        // The list has three tracks; the third is the stream row.
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals(Arrays.asList("First Tone", "A short tone"), Arrays.asList(rowText(0, R.id.row_title), rowText(0, R.id.row_description)));
        assertEquals("Second Tone", rowText(1, R.id.row_title));
        assertEquals("Example Radio", rowText(2, R.id.row_title));
        assertEquals("No track", text(R.id.track_title));
        assertTrue(shows(R.id.play));
        assertFalse(shows(R.id.pause));
        // With nothing playing the seek bar is disabled.
        assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
        // The service is handed the screen's list once it is bound.
        assertEquals(Audioplayer_1594992093_441dba4ec1.PLAYLIST_ID, player.get().getPlaylist().id);
    }

    @Test
    public void afterShuffleWithNothingPlayingATapPlaysTheTrackThatItsRowShows() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        // Shuffle is chosen again until the service's order really differs at position 1, since a
        // shuffle may leave that slot unchanged.
        do {
            chooseOption(R.id.shuffle_mode_on);
        } while (player.get().getPlaylist().getItem(1).title.equals("Second Tone"));

        int shown = 0;
        // Finds the row that shows "Second Tone"; the search relies on such a row existing.
        while (!rowText(shown, R.id.row_title).equals("Second Tone")) {
            shown++;
        }
        // The tap must play the track its row shows, not the service's item at that index.
        row(shown).performClick();
        runServices();
        assertEquals("Second Tone", player.get().getCurrentTitle());
    }

    @Test
    public void aTapOnARowPlaysItAndTheControlsFollowTheService() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        row(1).performClick();
        runServices();

        assertEquals("Second Tone", player.get().getCurrentTitle());
        assertTrue(marked(1));
        assertFalse(marked(0));
        assertEquals("Second Tone", text(R.id.track_title));
        assertFalse(shows(R.id.play));
        assertTrue(shows(R.id.pause));
        // The second tone lasts 10 s, so the total reads "0:10" and the seek bar's maximum is
        // 10000 ms.
        assertEquals("0:10", text(R.id.time_total));
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        assertEquals(10000, seekBar.getMax());
        idleFor(2500);
        // After 2500 ms, integer division gives 2 whole seconds, shown as "0:02".
        assertEquals(2, seekBar.getProgress() / 1000);
        assertEquals("0:02", text(R.id.time_current));

        // Paused, the time blinks; playing again, it stays.
        click(R.id.pause);
        assertTrue(player.get().isPaused());
        assertTrue(shows(R.id.play));
        // While paused the current time hides at once, shows after 500 ms and hides again after
        // another 500 ms.
        assertFalse(shows(R.id.time_current));
        idleFor(500);
        assertTrue(shows(R.id.time_current));
        idleFor(500);
        assertFalse(shows(R.id.time_current));
        click(R.id.play);
        assertTrue(player.get().isPlaying());
        assertTrue(shows(R.id.pause));
        // After play resumes, the time is visible and stays visible.
        idleFor(500);
        assertTrue(shows(R.id.time_current));
    }

    @Test
    public void theAutoPlayTrackExtraPlaysThatTrackOnceTheServiceIsBound() {
        // The extra's value 1 picks the second row, which starts once the service is bound, with
        // no tap.
        launch(Audioplayer_1594992093_441dba4ec1.class,
                launcherIntent(Audioplayer_1594992093_441dba4ec1.class).putExtra("AutoPlayTrack", 1));

        assertTrue(player.get().isPlaying());
        assertEquals("Second Tone", text(R.id.track_title));
        assertTrue(marked(1));
    }

    @Test
    public void theServicesErrorShowsAsTheTitle() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        // The live stream cannot be reached.
        row(2).performClick();
        runServices();

        // The service's error text replaces the title, and the play button shows again.
        assertEquals("Unable to play Example Radio", text(R.id.track_title));
        assertTrue(shows(R.id.play));
    }
}
