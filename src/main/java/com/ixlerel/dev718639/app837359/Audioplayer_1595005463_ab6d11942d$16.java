/*
 * Load listener for one audio item: a successful stream lookup goes to the activity's track info
 * display, and a failure records the URL only for the two page error codes.
 */
package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595005463_ab6d11942d$16 implements NetworkBaseTask.LoadListener {
    /**
     * The activity and item are fixed when the listener is built and used by both callbacks.
     */
    final Audioplayer_1594992093_441dba4ec1 activity;
    final AudioItem item;

    Audioplayer_1595005463_ab6d11942d$16(Audioplayer_1594992093_441dba4ec1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onLoaded(StreamInfo loadResult) {
        this.activity.showTrackInfo(this.item, loadResult);
    }

    @Override
    public final void onError(String url, int code) {
        // Only ERROR_BAD_PAGE and ERROR_NO_PAGE keep the URL on the activity. All other codes are
        // ignored.
        if (code == NetworkBaseTask.ERROR_BAD_PAGE || code == NetworkBaseTask.ERROR_NO_PAGE) {
            this.activity.lastUriWithoutInfo = url;
        }
    }
}
