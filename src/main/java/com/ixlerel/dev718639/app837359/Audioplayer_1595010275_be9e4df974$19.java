package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class Audioplayer_1595010275_be9e4df974$19 implements Runnable {
    final private Audioplayer_1595010275_be9e4df974 owner;

    Audioplayer_1595010275_be9e4df974$19(final Audioplayer_1595010275_be9e4df974 owner) {
        this.owner = owner;
    }

    @Override
    final public void run() {
        this.owner.removeDialog(3);
        Toast.makeText(this.owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
