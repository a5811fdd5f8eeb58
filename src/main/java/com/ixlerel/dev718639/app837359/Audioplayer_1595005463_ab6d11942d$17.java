package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595005463_ab6d11942d$17 implements TrackInfoCallback {
    final Audioplayer_1594992093_441dba4ec1 activity;
    final AudioItem item;

    Audioplayer_1595005463_ab6d11942d$17(Audioplayer_1594992093_441dba4ec1 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and the activity's track fields are filled before dialog 2 is shown.
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.trackInfoTitle = this.item.title;
        // Without track info, artist, album and year are blanked so no values from an earlier
        // track remain. Title and URL always come from the item.
        if (trackInfo != null) {
            this.activity.trackInfoArtist = trackInfo.artist;
            this.activity.trackInfoAlbum = trackInfo.album;
            this.activity.trackInfoYear = trackInfo.year;
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.uri;
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackInfoItem = null;
        this.activity.showDialog(2);
    }
}
