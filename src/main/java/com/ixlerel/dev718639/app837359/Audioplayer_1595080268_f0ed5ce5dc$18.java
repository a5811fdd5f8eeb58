/*
 * Finishes a track-info request without any lookup. It closes the progress dialog and clears the
 * task and pending item. It then fills the info fields from the item's title and description,
 * leaves artist, album, year and shoutcast blank, resets the scroll position and opens the track
 * info dialog.
 */
package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595080268_f0ed5ce5dc$18
  implements Runnable
{
  final Audioplayer_1594992093_441dba4ec1 activity;
  final AudioItem item;
  
  Audioplayer_1595080268_f0ed5ce5dc$18(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
    this.activity.trackInfoTask = null;
    this.activity.pendingTrackInfoItem = null;
    this.activity.trackInfoTitle = this.item.title;
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
  }
}
