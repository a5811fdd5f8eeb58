package com.ixlerel.dev718639.app837359;

final class ResetInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1594992093_441dba4ec1 owner;

    ResetInfoRunnable(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // This is the same display path as DialogInfoCallback.onTrackInfoLoaded with no track info: only
        // the title and description come from the item, and the rest are blanked.
        owner.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        owner.trackInfoTask = null;
        owner.pendingTrackInfoItem = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }
}
