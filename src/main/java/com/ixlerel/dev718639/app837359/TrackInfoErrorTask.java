package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
	final Audioplayer_1594992093_441dba4ec1 outer;

	TrackInfoErrorTask(Audioplayer_1594992093_441dba4ec1 outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		// Removes the progress dialog and reports the failure with a long toast instead of showing the
		// track info dialog.
		this.outer.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
