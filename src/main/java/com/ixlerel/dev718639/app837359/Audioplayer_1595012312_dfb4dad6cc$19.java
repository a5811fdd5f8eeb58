/*
 * Closes the player's track-info progress dialog and then shows a long toast saying the track info
 * could not be retrieved.
 */
package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class Audioplayer_1595012312_dfb4dad6cc$19 implements Runnable {
    final Audioplayer_1594992093_441dba4ec1 player;

    Audioplayer_1595012312_dfb4dad6cc$19(Audioplayer_1594992093_441dba4ec1 player)
    {
        this.player = player;
    }

    @Override
    public final void run() {
        // removeDialog also drops the dialog's saved state, unlike dismissDialog, so the next
        // showDialog call builds it again.
        this.player.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
        // The progress dialog is removed before the toast.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
