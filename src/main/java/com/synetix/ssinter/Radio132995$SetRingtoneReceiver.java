/*
 * Matches the ringtone service's success and error broadcasts for the Radio132995 screen but takes
 * no action on either; it only keeps the activity it was built with.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132995$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio132995 activity;

    public Radio132995$SetRingtoneReceiver(Radio132995 radio)
    {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.synetix.ssinter.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
