/*
 * Carries one delete's uri and file path back to AudioCacheService. On success onDeleted marks the
 * track unplayable and READY and broadcasts DELETED; on failure it broadcasts ERROR with the file
 * path.
 */
package com.synetix.ssinter;

/**
 * Finishes AudioCacheService.deleteCachedFile once the file is deleted: the item becomes
 * unplayable and READY and DELETED goes out; a failed delete sends ERROR with the file path.
 */
public class CachedFileDeleteCallback {
    private final AudioCacheService service;
    private final String uri;
    private final String filePath;

    public CachedFileDeleteCallback(AudioCacheService service, String uri, String filePath) {
        this.service = service;
        this.uri = uri;
        this.filePath = filePath;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            service.setPlayable(uri, false);
            // Playable is cleared before the status changes, so a listener that reacts to READY
            // already sees the track as not in the cache.
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, filePath);
        } else {
            service.broadcastError(filePath);
        }
    }
}
