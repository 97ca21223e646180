/*
 * Connects the Radio132998 screen to the audio cache service. On connect it stores the service,
 * sets cacheServiceBound and points the service at the screen's own cache file. On disconnect it
 * clears the flag and calls clearCacheState.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {
    final Radio132998 radio;

    RadioCacheConnection(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        // The file switch is called through the field that was just assigned, so it must come
        // after the store above.
        radio.audioCacheService.switchCache("Radio132998_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Clears the flag and stops the cache sync task. audioCacheService keeps its last
        // reference.
        radio.cacheServiceBound = false;
        Radio132998.clearCacheState(radio);
    }
}
