/*
 * Binds a Radio133002 to the audio cache service. On connect it stores the service, marks it bound
 * and loads this station's cache file. On disconnect it clears the flag and tells the radio.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection133002 implements ServiceConnection
{
	final Radio133002 radio;

	CacheServiceConnection133002(Radio133002 parent)
	{
		this.radio = parent;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service)
	{
		this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		// Set before switchCache, so the flag is already true while the cache loads.
		this.radio.cacheServiceBound = true;
		this.radio.audioCacheService.switchCache("Radio133002_cache.dat");
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		this.radio.cacheServiceBound = false;
		// This runs after the flag is cleared, so the radio already sees the cache service as
		// unbound.
		this.radio.onCacheServiceLost();
	}
}
