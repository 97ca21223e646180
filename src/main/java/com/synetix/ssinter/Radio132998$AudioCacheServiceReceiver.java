/*
 * Declares a broadcast receiver that keeps a radio field and does nothing with any broadcast it
 * receives.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132998$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio132998 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
