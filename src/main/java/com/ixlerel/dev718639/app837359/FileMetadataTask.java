/*
 * Opens a MediaMetadataRetriever on the one URI passed in, hands it to AudioFileTrackInfo.read and
 * releases it in every case. Network URLs go through the overload that takes request headers, here
 * an empty map; any other string is treated as a file path.
 */
package com.ixlerel.dev718639.app837359;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a track in the background: a file on the server when its URI is an http or
 * https URL, else the file at that path on the device. Its callback hears the AudioFileTrackInfo
 * on the main thread, or null when the file cannot be read.
 */
public class FileMetadataTask extends TrackInfoLoader<String, AudioFileTrackInfo> {

    private final TrackInfoCallback callback;

    public FileMetadataTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected AudioFileTrackInfo doInBackground(String... uris) {
        // Only the first argument is used; any others are ignored.
        String uri = uris[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            }
            else {
                retriever.setDataSource(uri);
            }
            return AudioFileTrackInfo.read(retriever);
        }
        catch (RuntimeException e) {
            return null;
        }
        finally {
            AudioFileTrackInfo.release(retriever);
        }
    }

    @Override
    protected void onPostExecute(AudioFileTrackInfo info) {
        callback.onTrackInfoLoaded(info);
    }
}
