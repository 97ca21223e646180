/*
 * States of one cached track; AudioCacheMap stores each one by name, so renaming a constant breaks
 * caches already saved.
 */
package com.synetix.ssinter;

/**
 * State of one track in the audio cache. The names go out in AudioCache.broadcast.STATUS_CHANGE.
 */
public enum CacheState {
    NONE, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, READY, PLAYING, STREAMING, PAUSED, STOPPED
}
