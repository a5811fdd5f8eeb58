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
        // The progress dialog is removed and the activity's track fields are filled before the track
        // info dialog is shown.
        this.activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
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
        this.activity.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }
}
