package com.ixlerel.dev718639.app837359;

final class AudioInfoFallbackTask implements Runnable {
	final AudioItem item;
	final Audioplayer_1595014487_f532d77874 outer;

	AudioInfoFallbackTask(Audioplayer_1595014487_f532d77874 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void run() {
		// Shows dialog 2 with only the item's title and description, and empty artist, album,
		// genre and comment. Unlike AudioInfoListener, access$5500 runs before the fields are set.
		this.outer.removeDialog(3);
		Audioplayer_1595014487_f532d77874.access$5300(this.outer);
		Audioplayer_1595014487_f532d77874.access$5500(this.outer);
		this.outer.infoTitle = this.item.title;
		this.outer.infoArtist = "";
		this.outer.infoAlbum = "";
		this.outer.infoGenre = "";
		this.outer.infoComment = "";
		this.outer.infoDescription = this.item.description;
		Audioplayer_1595014487_f532d77874.access$5100(this.outer);
		this.outer.refreshInfoDialog = true;
		this.outer.showDialog(2);
	}

}
