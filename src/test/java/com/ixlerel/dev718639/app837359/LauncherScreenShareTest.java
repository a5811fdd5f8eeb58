/*
 * Shares the playing track from the options menu and any row's track from its context menu,
 * reading back the text each share sends.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Sharing what is played, from the options menu and from a row's context menu.
 */
public class LauncherScreenShareTest extends ScreenTestBase {

    @Test
    public void theMenuSharesThePlayingTrack() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        row(1).performClick();
        runServices();

        // The shared text is the playing track's title after "Listening to".
        chooseOption(R.id.share);
        assertEquals("Listening to Second Tone", sharedText());
    }

    @Test
    public void aRowsContextMenuSharesItsTrackWithTheUriOfAStream() {
        launch(Audioplayer_1594992093_441dba4ec1.class);
        // The sound entries are off and the cache entries are never offered.
        assertEquals(Arrays.asList("Track info", "Share"), rowMenu(2));

        // For a stream, the shared text also carries the stream's URI after its title.
        chooseFromRowMenu(2, "Share");
        assertEquals("Listening to Example Radio http://radio.example.com:8000/live", sharedText());
    }
}
