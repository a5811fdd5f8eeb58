package com.ixlerel.dev718639.app837359;

/**
 * Shows the info dialog with only the item's title and description, all track-info fields blank.
 */
final class ClearTrackInfoRunnable implements Runnable {

	final Audioplayer_1595078120_0ade833d96 owner;
	final AudioItem val$a;

	ClearTrackInfoRunnable(final Audioplayer_1595078120_0ade833d96 activity,
			final AudioItem audioItem) {
		owner = activity;
		val$a = audioItem;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		Audioplayer_1595078120_0ade833d96.access$5300(owner);
		// Runs before the fields are set, unlike in TrackInfoDialogListener.
		Audioplayer_1595078120_0ade833d96.access$5500(owner);
		owner.infoDialogItemTitle = (val$a.title);
		owner.infoDialogTitle = "";
		owner.infoDialogArtist = "";
		owner.infoDialogAlbum = "";
		owner.infoDialogExtra = "";
		owner.infoDialogItemDescription = val$a.description;
		Audioplayer_1595078120_0ade833d96.access$5100(owner);
		owner.infoDialogRequested = true;
		owner.showDialog(2);
	}
}
