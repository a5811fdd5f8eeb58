package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595080268_f0ed5ce5dc$17 implements TrackInfoCallback
{
  final Audioplayer_1594992093_441dba4ec1 activity;
  final AudioItem item;
  
  Audioplayer_1595080268_f0ed5ce5dc$17(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfoLoaded(TrackInfo trackInfo)
  {
    this.activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
    // The task is dropped first and every field is overwritten. A null trackInfo gives empty
    // strings, so no values from the previous track remain.
    this.activity.trackInfoTask = null;
    this.activity.trackInfoTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.trackInfoArtist = trackInfo.artist;
      this.activity.trackInfoAlbum = trackInfo.album;
      this.activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.description;
    this.activity.trackInfoScrollY = 0;
    this.activity.showingTrackInfo = true;
    // The pending item is cleared before the dialog is shown: its lookup is over and
    // the open dialog holds its info.
    this.activity.pendingTrackInfoItem = null;
    this.activity.showDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_TRACK_INFO);
  }
}
