package com.ixlerel.dev718639.app837359;

final class Audioplayer_1594992093_441dba4ec1$17
  implements TrackInfoCallback
{
  final Audioplayer_1594992093_441dba4ec1 player;
  final AudioItem item;

  Audioplayer_1594992093_441dba4ec1$17(Audioplayer_1594992093_441dba4ec1 player, AudioItem item)
  {
    this.player = player;
    this.item = item;
  }

  /**
   * Dismisses dialog 3, fills the track info fields and then shows dialog 2.
   */
  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    this.player.removeDialog(3);
    Audioplayer_1594992093_441dba4ec1.onTrackInfoReady(this.player);
    this.player.trackInfoTitle = this.item.title;
    // With no track info, artist, album and year are blanked so values from an earlier track do
    // not remain.
    if (trackInfo != null)
    {
      this.player.trackInfoArtist = trackInfo.artist;
      this.player.trackInfoAlbum = trackInfo.album;
      this.player.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.player.trackInfoArtist = "";
      this.player.trackInfoAlbum = "";
      this.player.trackInfoYear = "";
    }
    // The shoutcast field is always empty for items.
    this.player.trackInfoShoutcast = "";
    this.player.trackInfoDescription = this.item.description;
    Audioplayer_1594992093_441dba4ec1.updateTrackInfoFields(this.player);
    this.player.showingTrackInfo = true;
    Audioplayer_1594992093_441dba4ec1.prepareTrackInfoDialog(this.player);
    this.player.showDialog(2);
  }
}
