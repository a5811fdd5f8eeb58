/*
 * Drives the launcher screen's player buttons, seek bar, shuffle and repeat indicators and options
 * menu, and checks that each reaches the bound service in `player` and that the screen then shows
 * the service's state. Every test starts with `launch`, which sets the `screen`, `player` and
 * `controller` the other inherited helpers act on. Some steps need `idle` or `runServices` before
 * their checks, because the screen's updates come from work posted to the looper or from a started
 * service.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The player controls and the options menu of the launcher screen.
 */
public class LauncherScreenControlsTest extends ScreenTestBase {

    /**
     * A row counts as marked only while its row_playing view is VISIBLE; INVISIBLE and GONE both
     * count as unmarked.
     */
    private boolean marked(int position) {
        return row(position).findViewById(R.id.row_playing).getVisibility() == View.VISIBLE;
    }

    @Test
    public void playPauseNextAndPreviousGoToTheService() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        // Play with nothing chosen starts the first row, so the title becomes the first track's.
        click(R.id.play);
        assertEquals("First Tone", text(R.id.track_title));
        assertTrue(player.get().isPlaying());

        // Next moves both the service and the row marker, so row 1 becomes the one marked.
        click(R.id.next);
        assertEquals("Second Tone", text(R.id.track_title));
        assertTrue(marked(1));
        click(R.id.prev);
        assertEquals("First Tone", text(R.id.track_title));
        assertTrue(marked(0));

        // Pause swaps the buttons: play shows again and pause hides, while the service reports
        // paused.
        click(R.id.pause);
        assertTrue(player.get().isPaused());
        assertTrue(shows(R.id.play));
        assertFalse(shows(R.id.pause));
    }

    @Test
    public void nextAndPreviousOnlyMoveThisListWhileTheServicePlaysAnother() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        // A one-track list with its own id, so the service ends up playing a list the screen does
        // not show.
        Playlist other = new Playlist.Builder("other/playlist_1", "Other")
                .addTracks(new String[] {"track2.wav"}, new String[] {"Elsewhere"}, new String[1], new String[] {"asset"})
                .build();
        // The list is handed to the service directly and started with its play action, bypassing
        // the screen; `idle` then lets the posted work run.
        player.get().setPlaylist(other);
        player.get().onStartCommand(new Intent(player.get().getPlayAction()), 0, 100);
        idle();

        // While another list plays, next and previous only move this screen's marker: the service
        // stays on "Elsewhere" and the title stays "No track".
        click(R.id.next);
        click(R.id.next);
        assertTrue(marked(1));
        click(R.id.prev);
        assertTrue(marked(0));
        assertFalse(marked(1));
        assertEquals("Elsewhere", player.get().getCurrentTitle());
        assertTrue(player.get().isPlaying());
        assertEquals("No track", text(R.id.track_title));
    }

    @Test
    public void draggingTheSeekBarSeeks() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        row(0).performClick();
        runServices();

        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // x is the left padding plus 60% of the track width between the paddings; on the 10-second
        // first track that maps to about 6000 ms.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 0.6f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap at that spot, with no drag in between.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seekBar.getHeight() / 2f, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, seekBar.getHeight() / 2f, 0));
        idle();

        int progress = seekBar.getProgress();
        // The 100 ms tolerance absorbs the rounding from pixel to progress.
        assertEquals(6000, progress, 100);
        // The track plays on from where the seek put it.
        assertEquals(progress, player.get().getPosition(), 50);
        assertEquals(TimeFormatter.formatTime(progress), text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangePersistAndShowTheirState() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        ImageView shuffle = (ImageView) screen.findViewById(R.id.indicator_shuffle);
        ImageView repeat = (ImageView) screen.findViewById(R.id.indicator_repeat);
        // The shuffle indicator's filter before any change stands for "off"; later checks compare
        // both indicators against it.
        Object off = shuffle.getColorFilter();

        // A tap on the indicator turns shuffle on, shows the toast and recolours the indicator.
        click(R.id.indicator_shuffle);
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.ShuffleMode.SHUFFLE, player.get().getShuffleMode());
        assertNotEquals(off, shuffle.getColorFilter());
        // From OFF, the first tap on the repeat indicator goes to ONE_TRACK and shows the
        // repeat-one icon.
        click(R.id.indicator_repeat);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(Playlist.RepeatMode.ONE_TRACK, player.get().getRepeatMode());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        // The menu sets ALL_TRACKS directly, without stepping through the modes, and the icon goes
        // back to the plain repeat drawable.
        chooseOption(R.id.repeat_mode_all);
        assertEquals(Playlist.RepeatMode.ALL_TRACKS, player.get().getRepeatMode());
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        assertNotEquals(off, repeat.getColorFilter());

        // Started again, the screen shows the modes chosen before.
        controller.pause().stop().destroy();
        // A fresh screen after destroy must read the modes back, not start from defaults.
        launch(Audioplayer_1594992093_441dba4ec1.class);
        // The menu is rebuilt so its checked items reflect the modes now in force.
        screen.invalidateOptionsMenu();
        idle();
        assertTrue(optionsMenu().findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_all).isChecked());
        assertNotEquals(off, ((ImageView) screen.findViewById(R.id.indicator_shuffle)).getColorFilter());

        // Turning both modes off through the menu brings the shuffle indicator back to the "off"
        // filter.
        chooseOption(R.id.shuffle_mode_off);
        chooseOption(R.id.repeat_mode_off);
        assertEquals(Playlist.ShuffleMode.SEQUENTIAL, player.get().getShuffleMode());
        assertEquals(Playlist.RepeatMode.OFF, player.get().getRepeatMode());
        assertEquals(off, ((ImageView) screen.findViewById(R.id.indicator_shuffle)).getColorFilter());
        screen.invalidateOptionsMenu();
        idle();
        assertTrue(optionsMenu().findItem(R.id.shuffle_mode_off).isChecked());
        assertTrue(optionsMenu().findItem(R.id.repeat_mode_off).isChecked());
    }

    @Test
    public void goToCurrentTrackAndStopFromTheMenu() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        // Row 0 is tapped and the service run, so a track is playing before the menu is used.
        row(0).performClick();
        runServices();

        // Even with row 0 playing, this choice answers with the toast.
        chooseOption(R.id.goto_current_track);
        assertEquals("There is no current track", ShadowToast.getTextOfLatestToast());

        // Stop clears the service's track; the screen then shows an empty title, "0:00" and the
        // play button.
        chooseOption(R.id.stop);
        assertFalse(player.get().hasTrack());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shows(R.id.play));
        assertFalse(shows(R.id.pause));
        // Nothing is left queued as a started service after the stop.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
