package com.ixlerel.dev718639.app837359;

/**
 * Shows the same info dialog using only item's own title and description, with artist, album, year
 * and shoutcast blank. Here pendingTrackInfoItem is cleared before the fields are set, not after.
 */
final class Audioplayer_1595079261_49a8f8de46$18 implements Runnable {
    final Audioplayer_1594992093_441dba4ec1 activity;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$18(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.pendingTrackInfoItem = null;
        activity.trackInfoTitle = item.title;
        activity.trackInfoYear = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }
}
