/*
 * Loads the audio tags of an asset descriptor off the main thread and hands the result to the
 * callback. The task owns the descriptor and closes it whether or not reading succeeds.
 */
package com.ixlerel.dev718639.app837359;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset, through the file descriptor that AssetManager.openFd gave, in the
 * background, and closes the descriptor. Its callback hears the AudioFileTrackInfo on the main
 * thread, or null when the asset is no audio file that can be read.
 */
public class AssetInfoTask extends TrackInfoLoader<AssetFileDescriptor, AudioFileTrackInfo> {

    private final TrackInfoCallback callback;

    public AssetInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected AudioFileTrackInfo doInBackground(AssetFileDescriptor... files) {
        // Only the first descriptor is read and closed.
        AssetFileDescriptor file = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length limit the retriever to the asset's slice of the packed file. A
            // RuntimeException from setDataSource or from extraction becomes a null result.
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return AudioFileTrackInfo.read(retriever);
        }
        catch (RuntimeException e) {
            return null;
        }
        finally {
            // The retriever is released before the descriptor is closed, so it has stopped reading
            // by the time the descriptor goes.
            AudioFileTrackInfo.release(retriever);
            try {
                file.close();
            }
            catch (IOException e) {
                // Nothing more is read from it.
            }
        }
    }

    @Override
    protected void onPostExecute(AudioFileTrackInfo info) {
        callback.onTrackInfoLoaded(info);
    }
}
