/*
 * Finishes a track info request for one item: it fills the owning activity's track-info fields
 * from the item's title and description and from the loaded tags, blanking artist, album and year
 * when the tags are null, then shows the track info dialog.
 */
package com.ixlerel.dev718639.app837359;

final class DialogInfoCallback implements TrackInfoCallback {
    DialogInfoCallback(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item) {
        owner = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        // The progress dialog is closed before the fields are filled and the track info dialog is
        // shown.
        owner.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        // Clearing the task here and the pending item below marks that no request is outstanding.
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        if (trackInfo != null) {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is blank on every path through this callback.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.pendingTrackInfoItem = null;
        owner.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }

    final AudioItem item;
    final Audioplayer_1594992093_441dba4ec1 owner;
}
