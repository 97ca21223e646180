package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for both SetRingtoneService broadcasts. onReceive takes no action on
 * either, so no result reaches the user.
 */
public class Radio133006$SetRingtoneReceiver extends BroadcastReceiver {
    public Radio133006$SetRingtoneReceiver(Radio133006 activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No feedback is shown when the sound was set
        } else if ("com.synetix.ssinter.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not reported here
        }
    }
    final Radio133006 activity;
}
