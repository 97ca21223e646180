/*
 * Service connection for Radio133004's audio cache. On connect it unwraps the service from the
 * binder, marks it bound and switches to this screen's cache file. On disconnect it marks it
 * unbound and stops the cache sync.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {
        final Radio133004 radio;

        CacheConnection2( Radio133004 owner ) {

                radio = owner;
        }

        public final void onServiceConnected( ComponentName name, IBinder binder ) {

                // The binder must be a ServiceBinder whose service is an AudioCacheService;
                // anything else throws ClassCastException.
                radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
                radio.cacheServiceBound = true;
                radio.audioCacheService.switchCache("Radio133004_cache.dat");
        }

        public final void onServiceDisconnected( ComponentName name ) {

                // The flag is reset and the cache sync stopped; audioCacheService still refers to
                // the old service.
                radio.cacheServiceBound = false;
                radio.stopCacheSync();
        }
}
