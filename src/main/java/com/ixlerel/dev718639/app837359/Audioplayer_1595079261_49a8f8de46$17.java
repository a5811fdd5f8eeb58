package com.ixlerel.dev718639.app837359;

/**
 * Removes dialog 3 and shows dialog 2 with details for item. Null track info blanks artist, album
 * and year. Genre is always blank, and title and description always come from item.
 */
final class Audioplayer_1595079261_49a8f8de46$17 implements TrackInfoCallback {
    final Audioplayer_1595079261_49a8f8de46 this$0;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$17(Audioplayer_1595079261_49a8f8de46 audioplayer_1595079261_49a8f8de, AudioItem audioitem) {
        super();
        this$0 = audioplayer_1595079261_49a8f8de;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        this$0.removeDialog(3);
        Audioplayer_1595079261_49a8f8de46.access$5300(this$0);
        this$0.infoTitle = item.title;
        if (trackinfo != null) {
            this$0.infoArtist = trackinfo.artist;
            this$0.infoAlbum = trackinfo.album;
            this$0.infoYear = trackinfo.year;
        } else {
            this$0.infoYear = "";
            this$0.infoAlbum = "";
            this$0.infoArtist = "";
        }
        this$0.infoGenre = "";
        this$0.infoDescription = item.description;
        Audioplayer_1595079261_49a8f8de46.access$5100(this$0);
        this$0.trackInfoDialogOpen = true;
        Audioplayer_1595079261_49a8f8de46.access$5500(this$0);
        this$0.showDialog(2);
    }
}
