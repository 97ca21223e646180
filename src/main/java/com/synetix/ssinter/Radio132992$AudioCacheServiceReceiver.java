package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132992$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio132992 activity;

	/**
	 * This constructor leaves activity null, and onReceive does nothing.
	 */
	public Radio132992$AudioCacheServiceReceiver() {
		super();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
