package com.ixlerel.dev718639.app837359;

/**
 * Removes dialog 3 and shows dialog 2 with details for item. Null track info blanks artist, album
 * and year. Shoutcast is always blank, and title and description always come from item.
 */
final class Audioplayer_1595079261_49a8f8de46$17 implements TrackInfoCallback {
    final Audioplayer_1594992093_441dba4ec1 this$0;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$17(Audioplayer_1594992093_441dba4ec1 audioplayer_1595079261_49a8f8de, AudioItem audioitem) {
        super();
        this$0 = audioplayer_1595079261_49a8f8de;
        item = audioitem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.trackInfoTitle = item.title;
        if (trackinfo != null) {
            this$0.trackInfoArtist = trackinfo.artist;
            this$0.trackInfoAlbum = trackinfo.album;
            this$0.trackInfoYear = trackinfo.year;
        } else {
            this$0.trackInfoYear = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoArtist = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.pendingTrackInfoItem = null;
        this$0.showDialog(2);
    }
}
