package com.ixlerel.dev718639.app837359;

/**
 * Fills the owner's info-dialog fields for the item and shows dialog 2 in place of dialog 3.
 */
final class TrackInfoDialogListener implements TrackInfoListener {
	final Audioplayer_1595078120_0ade833d96 owner;
	final AudioItem val$a;

	TrackInfoDialogListener(final Audioplayer_1595078120_0ade833d96 activity,
			final AudioItem audioItem) {
		owner = activity;
		val$a = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		owner.removeDialog(3);
		Audioplayer_1595078120_0ade833d96.access$5300(owner);
		owner.infoDialogItemTitle = (val$a.title);
		// A null info still shows the item's own title and description, with the track fields left
		// empty.
		if (info != null) {
			owner.infoDialogTitle = info.title;
			owner.infoDialogArtist = info.artist;
			owner.infoDialogAlbum = info.album;
		} else {
			owner.infoDialogTitle = "";
			owner.infoDialogArtist = "";
			owner.infoDialogAlbum = "";
		}
		owner.infoDialogExtra = "";
		owner.infoDialogItemDescription = val$a.description;
		Audioplayer_1595078120_0ade833d96.access$5100(owner);
		owner.infoDialogRequested = true;
		Audioplayer_1595078120_0ade833d96.access$5500(owner);
		owner.showDialog(2);
	}

}
