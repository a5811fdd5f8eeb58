/*
 * Turns the metadata of a retriever's data source into a TrackInfo, filling artist, album, year,
 * genre and title. It also gives a release helper that swallows the IOException the retriever's
 * release can throw.
 */
package com.ixlerel.dev718639.app837359;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * The tags of an audio file, read by AssetInfoTask and FileMetadataTask. A tag that the file lacks
 * reads "".
 */
public class AudioFileTrackInfo extends TrackInfo {

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getYear() {
        return year;
    }

    /**
     * Reads the tags of the data source set on the retriever.
     */
    static AudioFileTrackInfo read(MediaMetadataRetriever retriever) {
        // Each tag is extracted on its own; tag() maps the null that extractMetadata returns for a
        // missing key to an empty string, so these fields are never null.
        AudioFileTrackInfo info = new AudioFileTrackInfo();
        info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        info.genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
        info.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        }
        catch (IOException e) {
            // Nothing more is read from it.
        }
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }
}
