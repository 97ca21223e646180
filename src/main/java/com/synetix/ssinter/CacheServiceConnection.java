/*
 * Ties a Radio132989 view to the audio cache service. Connecting stores the service, marks it
 * bound and switches it to this view's cache file; disconnecting clears the flag and has the view
 * release the service.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  CacheServiceConnection(Radio132989 parent)
  {
    radio = parent;
  }
  final Radio132989 radio;

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    radio.cacheService = ((AudioCacheService)((ServiceBinder)service).getService());
    radio.cacheServiceBound = true;
    radio.cacheService.switchCache("Radio132989_cache.dat");

  }

  public final void onServiceDisconnected(ComponentName name)
  {
    radio.cacheServiceBound = false;
    radio.releaseCacheService();

  }
}
