package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the activity in radio. onReceive changes nothing.
 */
public class Radio133000$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio133000 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
