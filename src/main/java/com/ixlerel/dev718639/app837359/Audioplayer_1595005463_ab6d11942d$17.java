package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595005463_ab6d11942d$17 implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1594992093_441dba4ec1 this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595005463_ab6d11942d$17(Audioplayer_1594992093_441dba4ec1 activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        // Dialog 3 is removed and the activity's track fields are filled before dialog 2 is shown.
        this.this$0.removeDialog(3);
        this.this$0.trackInfoTask = null;
        this.this$0.trackInfoTitle = this.val$item.title;
        // Without track info, artist, album and year are blanked so no values from an earlier
        // track remain. Title and URL always come from the item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.uri;
        this.this$0.trackInfoScrollY = 0;
        this.this$0.showingTrackInfo = true;
        this.this$0.pendingTrackInfoItem = null;
        this.this$0.showDialog(2);
    }
}
