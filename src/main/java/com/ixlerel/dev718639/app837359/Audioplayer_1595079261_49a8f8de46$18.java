package com.ixlerel.dev718639.app837359;

/**
 * Shows the same info dialog using only item's own title and description, with artist, album, year
 * and genre blank. Here access$5500 runs before the fields are set, not after.
 */
final class Audioplayer_1595079261_49a8f8de46$18 implements Runnable {
    final Audioplayer_1595079261_49a8f8de46 this$0;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$18(Audioplayer_1595079261_49a8f8de46 audioplayer_1595079261_49a8f8de, AudioItem audioitem) {
        super();
        this$0 = audioplayer_1595079261_49a8f8de;
        item = audioitem;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1595079261_49a8f8de46.access$5300(this$0);
        Audioplayer_1595079261_49a8f8de46.access$5500(this$0);
        this$0.infoTitle = item.title;
        this$0.infoYear = "";
        this$0.infoAlbum = "";
        this$0.infoArtist = "";
        this$0.infoGenre = "";
        this$0.infoDescription = item.description;
        Audioplayer_1595079261_49a8f8de46.access$5100(this$0);
        this$0.trackInfoDialogOpen = true;
        this$0.showDialog(2);
    }
}
