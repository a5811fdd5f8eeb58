package com.ixlerel.dev718639.app837359;

/**
 * Removes the progress dialog and shows the track info dialog with details for item. Null track
 * info blanks artist, album and year. Shoutcast is always blank, and title and description always
 * come from item.
 */
final class Audioplayer_1595079261_49a8f8de46$17 implements TrackInfoCallback {
    final Audioplayer_1594992093_441dba4ec1 activity;
    final AudioItem item;

    Audioplayer_1595079261_49a8f8de46$17(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.title;
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.artist;
            activity.trackInfoAlbum = trackInfo.album;
            activity.trackInfoYear = trackInfo.year;
        } else {
            activity.trackInfoYear = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingTrackInfoItem = null;
        activity.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
    }
}
