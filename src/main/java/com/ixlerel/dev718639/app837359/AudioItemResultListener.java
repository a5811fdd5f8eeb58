package com.ixlerel.dev718639.app837359;

final class AudioItemResultListener implements AudioItemResolver.Callback {
	final AudioItem item;
	final Audioplayer_1595014487_f532d77874 outer;

	AudioItemResultListener(Audioplayer_1595014487_f532d77874 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}

	@Override
	public final void onItemResolved(LoadResult result) {
		Audioplayer_1595014487_f532d77874.access$3300(this.outer, this.item, result);
	}

	@Override
	public final void onItemError(String message, int errorType) {
		// Only error types -3 and -1 record the message; all other errors leave trackInfoError
		// unchanged.
		if (errorType == -3 || errorType == -1) {
			this.outer.trackInfoError = message;
		}
	}

}
