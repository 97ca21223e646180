/*
 * Ties a Radio132992 view to the audio cache service. Connecting stores it in audioCacheService,
 * marks it bound and switches it to this view's cache file; disconnecting clears the flag and has
 * the view release the service.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
  implements ServiceConnection
{
  CacheServiceConnection2(Radio132992 parent)
  {
    radio = parent;
  }
  final Radio132992 radio;
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
    radio.cacheServiceBound = true;
    radio.audioCacheService.switchCache("Radio132992_cache.dat");
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    radio.cacheServiceBound = false;
    radio.releaseCacheService();
  }
}
