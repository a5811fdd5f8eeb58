package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

/**
 * Removes the progress dialog and shows a toast instead of the info dialog.
 */
final class Audioplayer_1595079261_49a8f8de46$19 implements Runnable {
    final Audioplayer_1594992093_441dba4ec1 activity;

    Audioplayer_1595079261_49a8f8de46$19(Audioplayer_1594992093_441dba4ec1 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
