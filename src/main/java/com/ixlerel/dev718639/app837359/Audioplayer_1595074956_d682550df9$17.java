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
		// 3: loading dialog, 2: track info dialog
		outer.removeDialog(3);
		// Dialog 3 is removed before dialog 2 is shown, so both never appear together.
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
		
		// The scroll offset is reset before showingTrackInfo is set and dialog 2 is shown, so the
		// dialog opens at the top.
		outer.trackInfoScrollY = 0;
		
		outer.showingTrackInfo = true;
		outer.pendingTrackInfoItem = null;
		outer.showDialog(2);
	}
}
