/*
 * Receives the result of a network info lookup for one AudioItem and passes a successful
 * StreamInfo to the player's showTrackInfo. On failure nothing is shown, and for the two page
 * errors the URL is stored in lastUriWithoutInfo.
 */
package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595012312_dfb4dad6cc$16 implements NetworkBaseTask.LoadListener {
    final Audioplayer_1594992093_441dba4ec1 player;
    final AudioItem item;

    Audioplayer_1595012312_dfb4dad6cc$16(Audioplayer_1594992093_441dba4ec1 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onLoaded(StreamInfo streamInfo) {
        this.player.showTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String url, int errorCode) {
        // Only these error codes remember the URL
        switch (errorCode) {
            case NetworkBaseTask.ERROR_BAD_PAGE:
            case NetworkBaseTask.ERROR_NO_PAGE:
                // Any other error code leaves the stored URL unchanged.
                this.player.lastUriWithoutInfo = url;
                break;
        }
    }
}
