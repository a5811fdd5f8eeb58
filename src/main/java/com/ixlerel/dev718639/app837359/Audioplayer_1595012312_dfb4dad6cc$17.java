package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595012312_dfb4dad6cc$17 implements TrackInfoCallback {
    final Audioplayer_1594992093_441dba4ec1 player;
    final AudioItem item;

    Audioplayer_1595012312_dfb4dad6cc$17(Audioplayer_1594992093_441dba4ec1 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // The progress dialog is removed before the track info dialog is shown.
        this.player.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);

        /*
         * Make a note of the track info so we can update views as needed.
         * Make sure to clear any previous info first.
         */
        this.player.trackInfoTask = null;
        this.player.trackInfoTitle = this.item.title;
        if (trackInfo != null) {
            this.player.trackInfoArtist = trackInfo.artist;
            this.player.trackInfoAlbum = trackInfo.album;
            this.player.trackInfoYear = trackInfo.year;
        } else {
            this.player.trackInfoArtist = "";
            this.player.trackInfoAlbum = "";
            this.player.trackInfoYear = "";
        }
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.trackInfoScrollY = 0;

        // The flag is set before the pending item is cleared.
        this.player.showingTrackInfo = true;
        this.player.pendingTrackInfoItem = null;
        this.player.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }
}
