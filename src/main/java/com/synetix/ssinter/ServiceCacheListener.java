/*
 * CacheListener hook for AudioCacheService. Every change is broadcast first and then handed to the
 * service's listener field. That field is read afresh on each call, so a listener set or cleared
 * later takes effect at once.
 */
package com.synetix.ssinter;

/**
 * Reports a state change of the service's map as a STATUS_CHANGE broadcast and passes it on to the
 * listener set on the service.
 */
public class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    public ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
        if (service.listener != null) {
            service.listener.onStatusChanged(uri, status);
        }
    }
}
