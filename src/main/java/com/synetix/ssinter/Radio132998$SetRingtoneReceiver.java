/*
 * Receives the ringtone service's RINGTONE_SET and ERROR result broadcasts for the radio activity,
 * but for these and any other action it changes no state and shows nothing.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132998$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio132998 radio;

    public Radio132998$SetRingtoneReceiver(Radio132998 radio) {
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
