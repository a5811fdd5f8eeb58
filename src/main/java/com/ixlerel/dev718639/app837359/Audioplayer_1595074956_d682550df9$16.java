package com.ixlerel.dev718639.app837359;

/**
 * Listener for a remote track info load on behalf of one item.
 */
final class Audioplayer_1595074956_d682550df9$16 implements NetworkBaseTask.LoadListener
{
	final Audioplayer_1594992093_441dba4ec1 outer;
	final AudioItem item;

	Audioplayer_1595074956_d682550df9$16(Audioplayer_1594992093_441dba4ec1 outer, 
		final AudioItem item
	) {
		this.outer = outer;
		this.item = item;
	}
	
	@Override
	public final void onError(String url, int errorCode) {
		switch (errorCode) {
		// For ERROR_BAD_PAGE and ERROR_NO_PAGE the URL is kept in lastUriWithoutInfo. All other codes
		// are ignored.
		case NetworkBaseTask.ERROR_BAD_PAGE:
		case NetworkBaseTask.ERROR_NO_PAGE:
			outer.lastUriWithoutInfo = url;
			break;
		default:
			break;
		}
	}

	@Override
	public final void onLoaded(StreamInfo info) {
		outer.showTrackInfo(item, info);
	}
}
