/*
 * Handles a network lookup for one AudioItem: a loaded StreamInfo is passed with that item to the
 * player's showTrackInfo, and a bad or missing page records the failing URL in lastUriWithoutInfo.
 */
package com.ixlerel.dev718639.app837359;

final class AudioItemResultListener implements NetworkBaseTask.LoadListener {
	final AudioItem item;
	final Audioplayer_1594992093_441dba4ec1 outer;

	AudioItemResultListener(Audioplayer_1594992093_441dba4ec1 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onLoaded(StreamInfo result) {
		this.outer.showTrackInfo(this.item, result);
	}

	@Override
	public final void onError(String url, int errorType) {
		// Only ERROR_BAD_PAGE and ERROR_NO_PAGE record the URL; all other errors leave lastUriWithoutInfo
		// unchanged.
		if (errorType == NetworkBaseTask.ERROR_BAD_PAGE || errorType == NetworkBaseTask.ERROR_NO_PAGE) {
			this.outer.lastUriWithoutInfo = url;
		}
	}

}
