package com.ixlerel.dev718639.app837359;

final class Audioplayer_1594992093_441dba4ec1$18
  implements Runnable
{
  final Audioplayer_1594992093_441dba4ec1 player;
  final AudioItem item;

  Audioplayer_1594992093_441dba4ec1$18(Audioplayer_1594992093_441dba4ec1 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /**
   * Fallback with only the item's title and description. The other fields are blanked so earlier
   * values do not show in dialog 2.
   */
  @Override
  public final void run()
  {
    this.player.removeDialog(3);
    Audioplayer_1594992093_441dba4ec1.onTrackInfoReady(this.player);
    Audioplayer_1594992093_441dba4ec1.prepareTrackInfoDialog(this.player);
    this.player.trackInfoTitle = this.item.title;
    this.player.trackInfoArtist = "";
    this.player.trackInfoAlbum = "";
    this.player.trackInfoYear = "";
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.description;
    Audioplayer_1594992093_441dba4ec1.updateTrackInfoFields(this.player);
    this.player.showingTrackInfo = true;
    this.player.showDialog(2);
  }
}
