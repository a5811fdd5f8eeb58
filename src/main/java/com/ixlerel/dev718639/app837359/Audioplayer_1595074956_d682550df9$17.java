package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595074956_d682550df9$17 implements TrackInfoCallback
{
	final Audioplayer_1594992093_441dba4ec1 outer;
	final AudioItem item;

	Audioplayer_1595074956_d682550df9$17(Audioplayer_1594992093_441dba4ec1 outer, 
		final AudioItem item
	) {
		this.outer = outer;
		this.item = item;
	}
	
	/**
	 * A null trackInfo leaves artist, album and year as empty strings. The shoutcast field is
	 * always cleared.
	 */
	@Override
	public final void onTrackInfoLoaded(TrackInfo trackInfo) {
		outer.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		// The progress dialog is removed before the track info dialog is shown, so both never appear
		// together.
		outer.trackInfoTask = null;
		
		outer.trackInfoTitle = item.title;
		if (trackInfo != null) {
			outer.trackInfoArtist = trackInfo.artist;
			outer.trackInfoAlbum = trackInfo.album;
			outer.trackInfoYear = trackInfo.year;
		} else {		
			outer.trackInfoArtist = "";
			outer.trackInfoAlbum = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		
		// The scroll offset is reset before showingTrackInfo is set and the dialog is shown, so the
		// dialog opens at the top.
		outer.trackInfoScrollY = 0;
		
		outer.showingTrackInfo = true;
		outer.pendingTrackInfoItem = null;
		outer.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
	}
}
