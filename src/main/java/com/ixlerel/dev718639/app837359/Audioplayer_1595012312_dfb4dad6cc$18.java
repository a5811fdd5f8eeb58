package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595012312_dfb4dad6cc$18 implements Runnable {
    final Audioplayer_1594992093_441dba4ec1 player;
    final AudioItem item;

    Audioplayer_1595012312_dfb4dad6cc$18(Audioplayer_1594992093_441dba4ec1 player, AudioItem item)
    {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // This path has no track info. Only the item's title and description are filled in; the
        // other fields are emptied.
        this.player.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        /*
         * Make a note of the track info so we can update views as needed.
         * Make sure to clear any previous info first.
         */
        this.player.trackInfoTask = null;
        // The pending item is cleared before the fields are set here, unlike the track-info callback.
        this.player.pendingTrackInfoItem = null;
        this.player.trackInfoTitle = this.item.title;
        this.player.trackInfoArtist = "";
        this.player.trackInfoAlbum = "";
        this.player.trackInfoYear = "";
        this.player.trackInfoShoutcast = "";
        this.player.trackInfoDescription = this.item.description;
        this.player.trackInfoScrollY = 0;

        this.player.showingTrackInfo = true;
        this.player.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }
}
