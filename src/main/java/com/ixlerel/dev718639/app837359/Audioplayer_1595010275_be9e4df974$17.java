package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595010275_be9e4df974$17 implements TrackInfoCallback {
    final private AudioItem item;
    final private Audioplayer_1595010275_be9e4df974 owner;

    Audioplayer_1595010275_be9e4df974$17(final Audioplayer_1595010275_be9e4df974 owner, final AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    final public void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1595010275_be9e4df974.access$5300(this.owner);
        this.owner.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoAlbum = trackInfo.album;
            this.owner.infoYear = trackInfo.year;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoYear = "";
        }
        this.owner.infoShoutcast = "";
        this.owner.infoDescription = this.item.description;
        Audioplayer_1595010275_be9e4df974.access$5100(this.owner);

        this.owner.showingTrackInfo = true;
        Audioplayer_1595010275_be9e4df974.access$5500(this.owner);

        this.owner.showDialog(2);
    }
}
