/*
 * Turns a count of milliseconds into a clock label for the player.
 */
package com.ixlerel.dev718639.app837359;

import java.util.Locale;

/**
 * The time labels of the player: "m:ss", and "h:mm:ss" from an hour on.
 */
public class TimeFormatter {

    /**
     * 83000 ms give "1:23", 3723000 ms give "1:02:03". A negative time reads "0:00".
     */
    public static String formatTime(int millis) {
        int seconds = Math.max(millis, 0) / 1000;
        int hours = seconds / 3600;
        // For 3723000 ms: 3723 s gives 1 hour, 3723 / 60 = 62 minutes of which % 60 leaves 2, and
        // 3 seconds.
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the device language is.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
