package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1594992093_441dba4ec1 outer;

	TrackInfoErrorTask(Audioplayer_1594992093_441dba4ec1 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		// Removes dialog 3 and reports the failure with a long toast instead of showing dialog 2.
		this.outer.removeDialog(3);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
