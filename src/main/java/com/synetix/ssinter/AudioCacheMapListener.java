/*
 * A ServiceCacheListener bound to the service behind the given loader receiver, used for a map
 * that AudioCacheLoader has just returned.
 */
package com.synetix.ssinter;

/**
 * Listener of a map that has just been loaded; it reports to the loader receiver's service.
 */
public class AudioCacheMapListener extends ServiceCacheListener {
    public AudioCacheMapListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
