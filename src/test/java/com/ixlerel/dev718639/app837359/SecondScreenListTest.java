/*
 * Tests the second screen, Audioplayer_1595010275_be9e4df974: its own two-track list, playing a
 * track by tap, shuffle order, and where the playback notification leads. All screens share the
 * one player service from ScreenTestBase. So the launcher screen,
 * Audioplayer_1594992093_441dba4ec1, must show it as idle while this screen's track plays.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import android.widget.TextView;

import org.junit.Test;

/**
 * The second screen's own list through its launcher entry, and the player it shares with the
 * launcher screen.
 */
public class SecondScreenListTest extends SecondScreenTestBase {

    @Test
    public void itsLauncherEntryShowsItsOwnTracksAndATapPlaysOne() {
        launchSecond();

        assertEquals("More Audio", screen.getTitle().toString());
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Third Tone", rowTitle(0));
        assertEquals("Night Radio", rowTitle(1));
        assertEquals("From the example playlist", ((TextView) row(1).findViewById(R.id.row_description)).getText().toString());
        assertEquals("No track", text(R.id.track_title));

        row(0).performClick();
        // The tap starts the player service; runServices delivers that intent, so the player is
        // playing before the checks.
        runServices();
        assertTrue(player.get().isPlaying());
        assertEquals("Third Tone", player.get().getCurrentTitle());
        assertEquals("Third Tone", text(R.id.track_title));
        assertTrue(marked(0));
        assertTrue(shows(R.id.pause));
    }

    @Test
    public void afterShuffleWithNothingPlayingATapPlaysTheTrackThatItsRowShows() {
        launchSecond();
        // With two tracks, looping until the player's first item is not Third Tone leaves Third
        // Tone second. Each shuffle is random, so the loop may run several times.
        do {
            chooseOption(R.id.shuffle_mode_on);
        } while (player.get().getPlaylist().getItem(0).title.equals("Third Tone"));

        assertEquals("Third Tone", rowTitle(1));
        row(1).performClick();
        runServices();
        assertEquals("Third Tone", player.get().getCurrentTitle());
    }

    @Test
    public void theLauncherScreenShowsItsListAsNotPlayingWhileThisOnePlays() {
        launchSecond();
        row(0).performClick();
        runServices();
        // The second screen is paused and stopped while the player keeps playing, and then the
        // launcher screen is launched fresh.
        controller.pause().stop();
        runServices();

        launch(Audioplayer_1594992093_441dba4ec1.class);
        assertEquals("Third Tone", player.get().getCurrentTitle());
        assertTrue(player.get().isPlaying());
        // The player is playing a track from the other screen's list, so no row here is marked and
        // the controls show nothing playing.
        for (int i = 0; i < list().getAdapter().getItemCount(); i++) {
            assertFalse(marked(i));
        }
        assertEquals("No track", text(R.id.track_title));
        assertTrue(shows(R.id.play));
        assertFalse(screen.findViewById(R.id.seekbar).isEnabled());
    }

    @Test
    public void whileItsExpandedListPlaysTheNotificationOpensThisScreen() {
        launchSecond();
        row(0).performClick();
        runServices();

        // The content intent of the player's last foreground notification must point back to this
        // screen.
        Notification notification = shadowOf(player.get()).getLastForegroundNotification();
        assertEquals(Audioplayer_1595010275_be9e4df974.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
