package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595005463_ab6d11942d$17 implements DialogListener {
    final /* synthetic */ Audioplayer_1595005463_ab6d11942d this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595005463_ab6d11942d$17(Audioplayer_1595005463_ab6d11942d activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // Dialog 3 is removed and the activity's track fields are filled before dialog 2 is shown.
        this.this$0.removeDialog(3);
        Audioplayer_1595005463_ab6d11942d.access$5300(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        // Without track info, artist, album and genre are blanked so no values from an earlier
        // track remain. Title and URL always come from the item.
        if (trackInfo != null) {
            this.this$0.trackArtist = trackInfo.artist;
            this.this$0.trackAlbum = trackInfo.album;
            this.this$0.trackGenre = trackInfo.genre;
        } else {
            this.this$0.trackArtist = "";
            this.this$0.trackAlbum = "";
            this.this$0.trackGenre = "";
        }
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.val$item.url;
        Audioplayer_1595005463_ab6d11942d.access$5100(this.this$0);
        this.this$0.showTrackInfo = true;
        Audioplayer_1595005463_ab6d11942d.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
