/*
 * Holds a Radio132995 reference but does nothing with any broadcast it receives.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132995$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio132995 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
