package com.ixlerel.dev718639.app837359;

/**
 * Fallback that shows dialog 2 with only the item's title and URL. Artist, album, genre and
 * comment are blanked so no values from an earlier track remain.
 */
final class Audioplayer_1595005463_ab6d11942d$18 implements Runnable {
    final /* synthetic */ Audioplayer_1595005463_ab6d11942d this$0;
    final /* synthetic */ AudioItem val$item;

    Audioplayer_1595005463_ab6d11942d$18(Audioplayer_1595005463_ab6d11942d activity, AudioItem audioItem) {
        this.this$0 = activity;
        this.val$item = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1595005463_ab6d11942d.access$5300(this.this$0);
        Audioplayer_1595005463_ab6d11942d.access$5500(this.this$0);
        this.this$0.trackTitle = this.val$item.title;
        this.this$0.trackArtist = "";
        this.this$0.trackAlbum = "";
        this.this$0.trackGenre = "";
        this.this$0.trackComment = "";
        this.this$0.trackUrl = this.val$item.url;
        Audioplayer_1595005463_ab6d11942d.access$5100(this.this$0);
        this.this$0.showTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
