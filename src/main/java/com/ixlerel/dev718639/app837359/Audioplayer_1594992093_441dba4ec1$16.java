package com.ixlerel.dev718639.app837359;

/**
 * Stream info listener for one item that passes loaded info to the player.
 */
final class Audioplayer_1594992093_441dba4ec1$16
  implements NetworkBaseTask.LoadListener
{
  final Audioplayer_1594992093_441dba4ec1 player;
  final AudioItem item;

  Audioplayer_1594992093_441dba4ec1$16(Audioplayer_1594992093_441dba4ec1 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  @Override
  public final void onLoaded(StreamInfo streamInfo)
  {
    Audioplayer_1594992093_441dba4ec1.showTrackInfo(this.player, this.item, streamInfo);
  }

  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 store the message as lastTrackInfoHtml. Other errors are ignored.
    if ((code == -3) || (code == -1))
      this.player.lastTrackInfoHtml = message;
  }
}
