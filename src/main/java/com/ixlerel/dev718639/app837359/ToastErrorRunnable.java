/*
 * Closes the owner's getting-track-info progress dialog and shows a long toast saying the track
 * info could not be got.
 */
package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class ToastErrorRunnable implements Runnable {
    ToastErrorRunnable(Audioplayer_1594992093_441dba4ec1 activity) {
        this.owner = activity;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1594992093_441dba4ec1 owner;
}
