package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference. onReceive changes no state.
 */
public class Radio133002$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio133002 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
