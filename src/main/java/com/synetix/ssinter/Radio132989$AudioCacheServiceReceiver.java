/*
 * Broadcast receiver that keeps a Radio132989 reference in its package-visible activity field.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132989$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio132989 activity;

    @Override
    public void onReceive(final Context context, final Intent intent) {
    }
}
