package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595074956_d682550df9$18 implements Runnable
{
	final Audioplayer_1594992093_441dba4ec1 outer;
	final AudioItem item;

	Audioplayer_1595074956_d682550df9$18(Audioplayer_1594992093_441dba4ec1 outer, 
		final AudioItem item
	) {
		this.outer = outer;
		this.item = item;
	}
	
	/**
	 * Shows track info using only the item's title and description, with every other field
	 * cleared.
	 */
	@Override
	public final void run() {
		// 3: loading dialog, 2: track info dialog
		outer.removeDialog(3);
		outer.trackInfoTask = null;
		outer.pendingTrackInfoItem = null;
		
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		
		outer.trackInfoScrollY = 0;
		
		// This is set before dialog 2 is shown.
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
