package com.ixlerel.dev718639.app837359;

final class DialogInfoCallback implements DialogListener {
    DialogInfoCallback(Audioplayer_1595000877_2973b67925 activity, AudioItem item) {
        owner = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // Dialog 3 is closed before the fields are filled and dialog 2 is shown.
        owner.removeDialog(3);
        Audioplayer_1595000877_2973b67925.removeDialogIfVisible(owner);
        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.title;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.artist;
        } else {
            // Without track info the fields are blanked so values from an earlier track do not
            // show.
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1595000877_2973b67925.removeAlbum(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1595000877_2973b67925.removeAlbumIfVisible(owner);
        owner.showDialog(2);
    }

    final AudioItem item;
    final Audioplayer_1595000877_2973b67925 owner;
}
