package com.ixlerel.dev718639.app837359;

/**
 * Hears, on the main thread, the tags that AssetInfoTask or FileMetadataTask read from a track:
 * an AudioFileTrackInfo, or null when the file could not be read.
 */
public interface TrackInfoCallback {
    void onTrackInfoLoaded(TrackInfo trackInfo);
}
