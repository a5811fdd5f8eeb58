package com.ixlerel.dev718639.app837359;

/**
 * The app's audio settings.
 */
public class AudioSettings {

    /**
     * Tracks may be downloaded into the audio cache and deleted from it.
     */
    private static final boolean CACHE_ENABLED = true;

    public static boolean isCacheEnabled() {
        return CACHE_ENABLED;
    }
}
