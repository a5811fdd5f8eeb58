package com.ixlerel.dev718639.app837359;

final class AudioInfoListener implements DialogListener {
	final AudioItem item;
	final Audioplayer_1595014487_f532d77874 outer;

	AudioInfoListener(Audioplayer_1595014487_f532d77874 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onInfoLoaded(TrackInfo trackInfo) {
		// Dialog 3 is removed first and dialog 2 is shown last, after refreshInfoDialog is set.
		this.outer.removeDialog(3);
		Audioplayer_1595014487_f532d77874.access$5300(this.outer);
		this.outer.infoTitle = this.item.title;
		if (trackInfo != null) {
			this.outer.infoArtist = trackInfo.artist;
			this.outer.infoAlbum = trackInfo.album;
			this.outer.infoGenre = trackInfo.genre;
		} else {
			this.outer.infoArtist = "";
			this.outer.infoAlbum = "";
			this.outer.infoGenre = "";
		}
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1595014487_f532d77874.access$5100(this.outer);
		this.outer.refreshInfoDialog = true;
		Audioplayer_1595014487_f532d77874.access$5500(this.outer);
		this.outer.showDialog(2);
	}

}
