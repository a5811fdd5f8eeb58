package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595080268_f0ed5ce5dc$18
  implements Runnable
{
  final Audioplayer_1595080268_f0ed5ce5dc activity;
  final AudioItem item;
  
  Audioplayer_1595080268_f0ed5ce5dc$18(Audioplayer_1595080268_f0ed5ce5dc activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    // This follows the same sequence as the trackInfo callback, but without metadata: artist,
    // album and year are always empty.
    this.activity.removeDialog(3);
    this.activity.resetTrackInfoFlags();
    this.activity.registerTrackInfoUpdateReceiver();
    this.activity.trackTitle = this.item.title;
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackShoutcast = "";
    this.activity.trackDescription = this.item.description;
    this.activity.updateTrackInfo();
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
