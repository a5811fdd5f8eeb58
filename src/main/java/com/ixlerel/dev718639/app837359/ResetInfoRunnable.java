package com.ixlerel.dev718639.app837359;

final class ResetInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1595000877_2973b67925 owner;

    ResetInfoRunnable(Audioplayer_1595000877_2973b67925 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This is the same display path as DialogInfoCallback.onTrackInfo with no track info: only
        // the title and description come from the item, and the rest are blanked.
        owner.removeDialog(3);
        Audioplayer_1595000877_2973b67925.removeDialogIfVisible(owner);
        Audioplayer_1595000877_2973b67925.removeAlbumIfVisible(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1595000877_2973b67925.removeAlbum(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
