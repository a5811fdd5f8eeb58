package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595012312_dfb4dad6cc$17 implements TrackInfoCallback {
    final Audioplayer_1595012312_dfb4dad6cc player;
    final AudioItem item;

    Audioplayer_1595012312_dfb4dad6cc$17(Audioplayer_1595012312_dfb4dad6cc paramAudioplayer_1595012312_dfb4dad6cc, AudioItem paramAudioItem)
    {
        this.player = paramAudioplayer_1595012312_dfb4dad6cc;
        this.item = paramAudioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed before dialog 2 is shown.
        this.player.removeDialog(3);

        /*
         * Make a note of the track info so we can update views as needed.
         * Make sure to clear any previous info first.
         */
        this.player.clearTrackInfo();
        this.player.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.player.infoArtist = trackInfo.artist;
            this.player.infoAlbum = trackInfo.album;
            this.player.infoYear = trackInfo.year;
        } else {
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }
        this.player.infoShoutcast = "";
        this.player.infoDescription = this.item.description;
        this.player.updateInfoViews();

        // The flag is set before refreshInfoViews, so the refresh treats track info as showing.
        this.player.showingTrackInfo = true;
        this.player.refreshInfoViews();
        this.player.showDialog(2);
    }
}
