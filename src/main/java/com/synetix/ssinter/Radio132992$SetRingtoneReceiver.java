/*
 * Receives the ringtone service's success and error broadcasts between the activity's onStart and
 * onStop, and takes no action for either one.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132992$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio132992 activity;
	
	public Radio132992$SetRingtoneReceiver(Radio132992 newActivity) {
		super();
		activity = newActivity;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.synetix.ssinter.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
