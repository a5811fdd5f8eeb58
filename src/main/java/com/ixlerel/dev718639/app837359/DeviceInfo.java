/*
 * Reads the current configuration and display metrics on every call, so the results follow
 * configuration changes such as rotation.
 */
package com.ixlerel.dev718639.app837359;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts that the layout managers size their columns by.
 */
public class DeviceInfo {

    public static boolean isLargeScreen(Context context) {
        // Masks out the size bits; extra-large screens count too, as their size value is above
        // LARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
