/*
 * Binds a Radio133000 to the audio cache service. On connect it stores the service, marks it bound
 * and loads this station's cache file. On disconnect it clears the flag and tells the radio.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection133000 implements ServiceConnection
{
	final Radio133000		radio;
	
	CacheServiceConnection133000( Radio133000 parent )
	{
		radio = parent;
	}

	@Override
	public final void onServiceConnected( ComponentName name, IBinder service )
	{
		radio.audioCacheService = (AudioCacheService) ( (ServiceBinder) service ).getService();
		// Set before switchCache, so the flag is already true while the cache loads.
		radio.cacheServiceBound = true;
		radio.audioCacheService.switchCache( "Radio133000_cache.dat" );
		
	}

	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		radio.cacheServiceBound = false;
		
		// This runs after the flag is cleared, so the radio already sees the cache service as
		// unbound.
		radio.onCacheServiceLost();
	}
}
