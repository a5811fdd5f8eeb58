/*
 * Exposes two fixed switches through static getters, so downloading into the cache and requeueing
 * unfinished downloads are on in every build.
 */
package com.ixlerel.dev718639.app837359;

/**
 * The app's audio settings.
 */
public class AudioSettings {

    /**
     * Tracks may be downloaded into the audio cache and deleted from it.
     */
    private static final boolean CACHE_ENABLED = true;

    /**
     * Downloads that were queued and not done are queued again when a screen checks its cache.
     */
    private static final boolean AUTO_CACHE = true;

    public static boolean isCacheEnabled() {
        return CACHE_ENABLED;
    }

    public static boolean isAutoCache() {
        return AUTO_CACHE;
    }
}
