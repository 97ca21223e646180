/*
 * Binds the cache service for a Radio132995 screen: on connect it stores the service, marks it
 * bound and points it at this screen's cache file; on disconnect it clears the flag and stops
 * cache syncing.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service
final class CacheConnection implements ServiceConnection {
	final Radio132995 radio;
	
	CacheConnection(Radio132995 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
		
		radio.audioCacheService.switchCache("Radio132995_cache.dat");
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.cacheServiceBound = false;
		radio.stopCacheSync();
	}
}
