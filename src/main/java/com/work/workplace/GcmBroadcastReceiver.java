/*
 * Hands every push broadcast it receives to GcmMessageHandler as a wakeful service start. The
 * intent, extras and all, is redirected to that service, and a wake lock keeps the device awake
 * while the service runs.
 */
package com.work.workplace;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// GcmMessageHandler handles the message while the device stays awake
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmMessageHandler.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
