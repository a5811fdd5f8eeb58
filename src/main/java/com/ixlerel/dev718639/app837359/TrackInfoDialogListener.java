/*
 * The owner's dialog fields are overwritten from the item and the loaded info each time; the
 * shoutcast text is always blanked and the scroll position reset to the top, so no earlier
 * dialog's contents carry over.
 */
package com.ixlerel.dev718639.app837359;

/**
 * Fills the owner's info-dialog fields for the item and shows the track info dialog in place of the
 * progress dialog.
 */
final class TrackInfoDialogListener implements TrackInfoCallback {
	final Audioplayer_1594992093_441dba4ec1 owner;
	final AudioItem item;

	TrackInfoDialogListener(final Audioplayer_1594992093_441dba4ec1 activity,
			final AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo info) {
		owner.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		owner.trackInfoTask = null;
		owner.trackInfoTitle = item.title;
		// A null info still opens the dialog, showing blank artist, album and year next to the
		// item's own title and description.
		if (info != null) {
			owner.trackInfoArtist = info.artist;
			owner.trackInfoAlbum = info.album;
			owner.trackInfoYear = info.year;
		} else {
			owner.trackInfoArtist = "";
			owner.trackInfoAlbum = "";
			owner.trackInfoYear = "";
		}
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.description;
		owner.trackInfoScrollY = 0;
		owner.showingTrackInfo = true;
		// Clearing the pending item and task marks the request as finished before the dialog is
		// shown.
		owner.pendingTrackInfoItem = null;
		owner.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
	}

}
