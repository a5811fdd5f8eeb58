/*
 * Runnable that closes the owner's progress dialog and opens the track info dialog with only the
 * item's title and description; artist, album, year and shoutcast are blanked, scroll is reset to
 * the top, and the pending task and item are cleared.
 */
package com.ixlerel.dev718639.app837359;

final class ClearTrackInfoRunnable implements Runnable {

	final Audioplayer_1594992093_441dba4ec1 owner;
	final AudioItem item;

	ClearTrackInfoRunnable(final Audioplayer_1594992093_441dba4ec1 activity,
			final AudioItem audioItem) {
		owner = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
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
