/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts. onReceive reads the action,
 * but it calls nothing on the activity and changes no state.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133002$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio133002 activity;

	public Radio133002$SetRingtoneReceiver(Radio133002 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(action) == false) {
			"com.synetix.ssinter.SetRingtoneService.ERROR".equals(action);
		}
	}

}
