/*
 * Ends a failed track-info request by closing the progress dialog and showing a long toast, and it
 * leaves the task and pending item fields as they were.
 */
package com.ixlerel.dev718639.app837359;

import android.widget.Toast;

final class Audioplayer_1595080268_f0ed5ce5dc$19
  implements Runnable
{
  final Audioplayer_1594992093_441dba4ec1 activity;
  
  Audioplayer_1595080268_f0ed5ce5dc$19(Audioplayer_1594992093_441dba4ec1 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    this.activity.removeDialog(Audioplayer_1594992093_441dba4ec1.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
