/*
 * Load listener for a stream-info request: a loaded result goes to the owner's showTrackInfo with
 * the item, while a bad or missing page leaves the URL in the owner's lastUriWithoutInfo.
 */
package com.ixlerel.dev718639.app837359;

final class StreamInfoCallback implements NetworkBaseTask.LoadListener {
	final Audioplayer_1594992093_441dba4ec1 owner;
	final AudioItem item;

	StreamInfoCallback(final Audioplayer_1594992093_441dba4ec1 activity, final AudioItem audioItem) {
		this.owner = activity;
		this.item = audioItem;
	}

	@Override
	public final void onLoaded(StreamInfo info) {
		owner.showTrackInfo(item,
				info);
	}

	@Override
	public final void onError(String url, int code) {
		// Only ERROR_BAD_PAGE and ERROR_NO_PAGE store the URL; other codes are ignored.
		if (code == NetworkBaseTask.ERROR_BAD_PAGE || code == NetworkBaseTask.ERROR_NO_PAGE) {
			owner.lastUriWithoutInfo = url;
		}
	}

}
