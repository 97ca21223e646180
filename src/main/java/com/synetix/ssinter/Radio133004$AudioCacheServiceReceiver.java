/*
 * Broadcast receiver with a Radio133004 field; onReceive ignores every intent it gets.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133004$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio133004 activity;

	@Override
	public void onReceive(Context context, Intent intent) 
	{
	}
}
