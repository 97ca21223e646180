package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a back reference to the activity, but onReceive handles no broadcast.
 */
public class Radio133006$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio133006 activity;
	
	// BroadcastReceiver methods
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling in this activity
	}

	
}
