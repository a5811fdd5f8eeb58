package com.ixlerel.dev718639.app837359;

/**
 * Shows the same info dialog using only item's own title and description, with artist, album, year
 * and shoutcast blank. Here pendingTrackInfoItem is cleared before the fields are set, not after.
 */
final class Audioplayer_1595079261_49a8f8de46$18 implements Runnable {
    final Audioplayer_1594992093_441dba4ec1 this$0;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$18(Audioplayer_1594992093_441dba4ec1 audioplayer_1595079261_49a8f8de, AudioItem audioitem) {
        super();
        this$0 = audioplayer_1595079261_49a8f8de;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        this$0.trackInfoTask = null;
        this$0.pendingTrackInfoItem = null;
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoYear = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoArtist = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.trackInfoScrollY = 0;
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
