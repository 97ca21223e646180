/*
 * Receives the ringtone service's result broadcasts for the Radio133004 screen it was built with;
 * the RINGTONE_SET and ERROR actions are matched, but neither branch takes any action.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133004$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio133004 activity;

	public Radio133004$SetRingtoneReceiver(Radio133004 radio)
	{
		super();
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();
        if("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(intentAction))
        {
        } else
        if("com.synetix.ssinter.SetRingtoneService.ERROR".equals(intentAction))
        {
        }
	}

}
