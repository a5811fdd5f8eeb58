package com.ixlerel.dev718639.app837359;

final class AudioInfoFallbackTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1594992093_441dba4ec1 outer;

	AudioInfoFallbackTask(Audioplayer_1594992093_441dba4ec1 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows the track info dialog with only the item's title and description, and empty artist,
		// album, year and shoutcast. Unlike AudioInfoListener, pendingTrackInfoItem is cleared before the fields are set.
		this.outer.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		this.outer.trackInfoTask = null;
		this.outer.pendingTrackInfoItem = null;
		this.outer.trackInfoTitle = this.item.title;
		this.outer.trackInfoArtist = "";
		this.outer.trackInfoAlbum = "";
		this.outer.trackInfoYear = "";
		this.outer.trackInfoShoutcast = "";
		this.outer.trackInfoDescription = this.item.description;
		this.outer.trackInfoScrollY = 0;
		this.outer.showingTrackInfo = true;
		this.outer.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
	}

}
