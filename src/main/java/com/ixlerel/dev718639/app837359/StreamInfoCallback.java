package com.ixlerel.dev718639.app837359;

/**
 * Passes stream info for the item it was built with to the owner.
 */
final class StreamInfoCallback implements StreamInfoFetcher.Listener {
	final Audioplayer_1595078120_0ade833d96 owner;
	final AudioItem val$a;

	StreamInfoCallback(final Audioplayer_1595078120_0ade833d96 activity, final AudioItem audioItem) {
		this.owner = activity;
		this.val$a = audioItem;
	}

	@Override
	public final void onStreamInfo(StreamInfo info) {
		Audioplayer_1595078120_0ade833d96.access$3300(owner, val$a,
				info);
	}

	@Override
	public final void onStatus(String message, int code) {
		// Only codes -3 and -1 store the message; other codes are ignored.
		if (code == -3 || code == -1) {
			owner.streamStatusMessage = message;
		}
	}

}
