/*
 * Handles a failed track lookup: it closes the progress dialog and tells the user with a long
 * toast.
 */
package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class Audioplayer_1595005463_ab6d11942d$19 implements Runnable {
    final Audioplayer_1594992093_441dba4ec1 activity;

    Audioplayer_1595005463_ab6d11942d$19(Audioplayer_1594992093_441dba4ec1 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog discards the dialog instance, so a later lookup creates a fresh progress
        // dialog.
        this.activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        // The track info dialog is not shown in this case.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
