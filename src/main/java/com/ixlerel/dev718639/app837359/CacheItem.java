/*
 * A mutable record of a cached track's state, download progress and file location, whose public
 * fields callers read and write directly.
 */
package com.ixlerel.dev718639.app837359;

/**
 * One entry of the audio cache map, kept under the URI of its track.
 */
public class CacheItem {

    /**
     * READY to DOWNLOADED (or CANCELLED, ERROR) is the download side; NONE, PLAYING, STREAMING,
     * PAUSED and STOPPED are set by the screens to mirror the player.
     */
    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    /**
     * The downloaded file is kept at filePath.
     */
    public boolean savedToFile;
    /**
     * The absolute path of the downloaded file; empty until a name is given.
     */
    public String filePath = "";
    /**
     * Starts at 0 on a new item and is set as the download moves on.
     */
    public int progress;

    /**
     * Gives a fresh item: state NONE, no file saved, empty path, progress 0.
     */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
