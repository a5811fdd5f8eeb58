/*
 * One test: after row 0 plays, the options menu shares the playing title alone. Row 1's context
 * menu lists Track info and Share, and its Share adds the stream's URI after Night Radio.
 */
package com.ixlerel.dev718639.app837359;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Sharing from the second screen: the playing track from the options menu, a row's track from its
 * context menu.
 */
public class SecondScreenShareTest extends SecondScreenTestBase {

    @Test
    public void theMenuSharesThePlayingTrackAndARowItsTrackWithTheUriOfAStream() {
        launchSecond();
        row(0).performClick();
        runServices();
        chooseOption(R.id.share);
        assertEquals("Listening to Third Tone", sharedText());

        assertEquals(Arrays.asList("Track info", "Share"), rowMenu(1));
        chooseFromRowMenu(1, "Share");
        assertEquals("Listening to Night Radio " + STREAM, sharedText());
    }
}
