package com.ixlerel.dev718639.app837359;

/**
 * Fallback that shows the track info dialog with only the item's title and URL. Artist, album,
 * year and shoutcast are blanked so no values from an earlier track remain.
 */
final class Audioplayer_1595005463_ab6d11942d$18 implements Runnable {
    final Audioplayer_1594992093_441dba4ec1 activity;
    final AudioItem item;

    Audioplayer_1595005463_ab6d11942d$18(Audioplayer_1594992093_441dba4ec1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        this.activity.trackInfoTask = null;
        this.activity.pendingTrackInfoItem = null;
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }
}
