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
        this.player.removeDialog(3);
        // Dialog 3 is removed before the toast. Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
