/*
 * Removes the track-info progress dialog and shows a long toast that the track info could not be
 * fetched.
 */
package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class Audioplayer_1595074956_d682550df9$19 implements Runnable
{
	final Audioplayer_1594992093_441dba4ec1 outer;

	Audioplayer_1595074956_d682550df9$19(Audioplayer_1594992093_441dba4ec1 outer
	) {
		this.outer = outer;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
		Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
