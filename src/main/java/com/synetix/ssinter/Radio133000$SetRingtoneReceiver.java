/*
 * Receives the ring-tone service's set and error broadcasts for the activity, which registers it
 * in onStart and unregisters it in onStop; onReceive compares the action names but changes nothing
 * in the activity.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for broadcasts from SetRingtoneService
 */
public class Radio133000$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio133000 radio;

    public Radio133000$SetRingtoneReceiver(Radio133000 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.synetix.ssinter.SetRingtoneService.ERROR".equals(action);
        }
    }
}
