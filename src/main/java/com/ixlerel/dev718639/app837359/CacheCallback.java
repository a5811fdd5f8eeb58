/*
 * Holds only the nested listener type through which status changes of cache files are reported.
 */
package com.ixlerel.dev718639.app837359;

/**
 * What the app holds of the audio cache (AudioCacheService implements it).
 */
public interface CacheCallback {

    /**
     * Told of every status change of a cache entry.
     */
    interface StatusListener {
        void onStatusChanged(String filename, CacheItem.CacheState state);
    }
}
