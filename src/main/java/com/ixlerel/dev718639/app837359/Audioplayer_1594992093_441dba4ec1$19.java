package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class Audioplayer_1594992093_441dba4ec1$19
  implements Runnable
{
  final Audioplayer_1594992093_441dba4ec1 player;

  Audioplayer_1594992093_441dba4ec1$19(Audioplayer_1594992093_441dba4ec1 player)
  {
    this.player = player;
  }

  /**
   * Dismisses dialog 3 and shows a long toast saying the track info could not be loaded.
   */
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
  }
}
