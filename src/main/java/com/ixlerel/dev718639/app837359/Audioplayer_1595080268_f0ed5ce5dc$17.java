package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595080268_f0ed5ce5dc$17 implements TrackInfoCallback
{
  final Audioplayer_1595080268_f0ed5ce5dc activity;
  final AudioItem item;
  
  Audioplayer_1595080268_f0ed5ce5dc$17(Audioplayer_1595080268_f0ed5ce5dc activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    this.activity.removeDialog(3);
    // The flags are reset first and every field is overwritten. A null trackInfo gives empty
    // strings, so no values from the previous track remain.
    this.activity.resetTrackInfoFlags();
    this.activity.trackTitle = this.item.title;
    if (trackInfo != null)
    {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackYear = trackInfo.year;
    }
    else
    {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    }
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.description;
    this.activity.updateTrackInfo();
    this.activity.showingTrackInfo = true;
    // The update receiver is registered before the dialog is shown, so later track updates reach
    // the open dialog.
    this.activity.registerTrackInfoUpdateReceiver();
    this.activity.showDialog(2);
  }
}
