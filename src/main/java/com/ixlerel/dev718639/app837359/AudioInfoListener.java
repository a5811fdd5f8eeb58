/*
 * Receives the result of a track info lookup for one AudioItem, copies the item's title and
 * description and any loaded artist, album and year into the player's track info fields, and opens
 * the track info dialog.
 */
package com.ixlerel.dev718639.app837359;

final class AudioInfoListener implements TrackInfoCallback {
	final AudioItem item;
	final Audioplayer_1594992093_441dba4ec1 outer;

	AudioInfoListener(Audioplayer_1594992093_441dba4ec1 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		// The progress dialog is removed first and the track info dialog is shown last, after
		// showingTrackInfo is set.
		this.outer.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		this.outer.trackInfoTask = null;
		this.outer.trackInfoTitle = this.item.title;
		// A null result still opens the dialog; clearing these three fields keeps an earlier
		// item's values from showing.
		if (trackInfo != null) {
			this.outer.trackInfoArtist = trackInfo.artist;
			this.outer.trackInfoAlbum = trackInfo.album;
			this.outer.trackInfoYear = trackInfo.year;
		} else {
			this.outer.trackInfoArtist = "";
			this.outer.trackInfoAlbum = "";
			this.outer.trackInfoYear = "";
		}
		// No source here supplies shoutcast data, so it is always empty.
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.pendingTrackInfoItem = null;
		this.outer.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
	}

}
