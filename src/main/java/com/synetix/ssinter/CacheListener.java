/*
 * A callback that AudioCacheMap calls only when a track's state actually changes, while holding
 * the map's lock.
 */
package com.synetix.ssinter;

/**
 * Told when a cache item's state changes; uri is the track's key.
 */
public interface CacheListener {
    void onStatusChanged(String uri, CacheState status);
}
