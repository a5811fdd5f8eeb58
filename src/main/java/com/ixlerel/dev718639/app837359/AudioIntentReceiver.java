/*
 * Receives broadcasts but does nothing with them: onReceive leaves every intent it is given
 * unhandled.
 */
package com.ixlerel.dev718639.app837359;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioIntentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
