/*
 * Receives the ringtone service's result broadcasts for the activity; both the success and the
 * error action are recognised and ignored, so setting a sound gives no feedback through this
 * receiver.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132996$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio132996 activity;

    public Radio132996$SetRingtoneReceiver(Radio132996 radio) {
        super();
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No action.
        } else if ("com.synetix.ssinter.SetRingtoneService.ERROR".equals(action)) {
            // No action.
        }
    }

}
