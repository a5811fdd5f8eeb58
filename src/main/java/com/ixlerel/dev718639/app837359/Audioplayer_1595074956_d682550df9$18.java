/*
 * Shows the track info dialog for the item using only its title and description, leaving artist,
 * album, year and the shoutcast field empty. It first removes the progress dialog and clears the
 * pending task and item, and resets the scroll so the dialog opens at the top.
 */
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
	
	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		outer.trackInfoTask = null;
		outer.pendingTrackInfoItem = null;
		
		outer.trackInfoTitle = item.title;
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		
		outer.trackInfoScrollY = 0;
		
		// This is set before the track info dialog is shown.
		outer.showingTrackInfo = true;
		outer.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
	}
}
