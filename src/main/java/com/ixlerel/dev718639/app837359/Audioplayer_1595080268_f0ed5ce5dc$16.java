package com.ixlerel.dev718639.app837359;

final class Audioplayer_1595080268_f0ed5ce5dc$16 implements NetworkBaseTask.LoadListener
{
  final Audioplayer_1594992093_441dba4ec1 activity;
  final AudioItem item;
  
  Audioplayer_1595080268_f0ed5ce5dc$16(Audioplayer_1594992093_441dba4ec1 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onLoaded(StreamInfo streamInfo)
  {
    this.activity.showTrackInfo(this.item, streamInfo);
  }
  
  @Override
  public final void onError(String url, int errorCode)
  {
    // The URL is kept only for these two codes. Any other error leaves the activity unchanged and
    // shows nothing.
    if ((errorCode == NetworkBaseTask.ERROR_BAD_PAGE) || (errorCode == NetworkBaseTask.ERROR_NO_PAGE)) {
      this.activity.lastUriWithoutInfo = url;
    }
  }
}
