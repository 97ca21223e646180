/*
 * Receiver for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, registered by Radio132989
 * in onStart and unregistered in onStop; it compares the action with both names and changes
 * nothing on the activity.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132989$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio132989 activity;

    public Radio132989$SetRingtoneReceiver(final Radio132989 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.synetix.ssinter.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.synetix.ssinter.SetRingtoneService.ERROR".equals(action);
        }
    }
}
