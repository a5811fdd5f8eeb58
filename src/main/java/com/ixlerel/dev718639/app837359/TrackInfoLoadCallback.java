/*
 * Sends the result of one stream-info look-up back to the activity that started it. A result is
 * shown together with the item it was asked for, and some errors record the URL on the activity
 * instead.
 */
package com.ixlerel.dev718639.app837359;

final class TrackInfoLoadCallback implements NetworkBaseTask.LoadListener {
    TrackInfoLoadCallback(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(final StreamInfo loadResult) {
        this.owner.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onError(String url, int errorReason) {
        // Only ERROR_BAD_PAGE and ERROR_NO_PAGE keep the URL on the activity; any other error is
        // dropped without effect.
        if (errorReason == NetworkBaseTask.ERROR_BAD_PAGE ||
            errorReason == NetworkBaseTask.ERROR_NO_PAGE) {
            this.owner.lastUriWithoutInfo = url;
        }
    }

    /**
     * The item is fixed when the callback is created, so each result arrives paired with the track
     * it was requested for.
     */
    final AudioItem item;
    final Audioplayer_1594992093_441dba4ec1 owner;
}
