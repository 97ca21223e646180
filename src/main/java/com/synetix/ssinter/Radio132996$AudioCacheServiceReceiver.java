/*
 * A broadcast receiver that holds a field for the radio activity and does nothing in onReceive,
 * whatever intent arrives.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132996$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio132996 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
