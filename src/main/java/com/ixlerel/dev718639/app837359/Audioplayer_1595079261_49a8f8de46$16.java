package com.ixlerel.dev718639.app837359;

/**
 * Passes the load result for item on to the outer class. Only ERROR_BAD_PAGE and ERROR_NO_PAGE
 * update lastUriWithoutInfo, and other codes are ignored.
 */
final class Audioplayer_1595079261_49a8f8de46$16 implements NetworkBaseTask.LoadListener {
    final Audioplayer_1594992093_441dba4ec1 activity;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$16(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo info) {
        activity.showTrackInfo(item, info);
    }

    @Override
    public final void onError(String url, int code) {
        if (code == NetworkBaseTask.ERROR_BAD_PAGE || code == NetworkBaseTask.ERROR_NO_PAGE)
            activity.lastUriWithoutInfo = url;
    }
}
