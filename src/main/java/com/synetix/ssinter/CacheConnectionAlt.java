/*
 * Binds the cache service for a Radio132996 screen, storing it, setting cacheServiceBound and
 * switching to this screen's own cache file; disconnecting clears the flag and stops the screen's
 * cache sync.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection {
	final Radio132996 radio;
	
	CacheConnectionAlt(Radio132996 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheServiceBound = true;
		
		radio.audioCacheService.switchCache("Radio132996_cache.dat");
		
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.cacheServiceBound = false;
		radio.stopCacheSync();
	}
}
