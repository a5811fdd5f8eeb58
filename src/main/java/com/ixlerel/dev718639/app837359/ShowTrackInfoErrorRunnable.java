package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a toast saying track info could not be obtained.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {

	final Audioplayer_1594992093_441dba4ec1 owner;
	
	ShowTrackInfoErrorRunnable(final Audioplayer_1594992093_441dba4ec1 activity) {
		owner = activity;
	}
	
	@Override
	public final void run() {
		owner.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();		
	}

}
