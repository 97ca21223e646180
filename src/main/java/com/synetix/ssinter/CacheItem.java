/*
 * A mutable record of one cached track. Its fields are package-private so AudioCacheMap sets them
 * directly; they start as an empty path, NONE, not playable and position 0.
 */
package com.synetix.ssinter;

/**
 * One track of the audio cache: the stored file path, its state, whether the file can be played
 * and the saved playback position in ms.
 */
public class CacheItem {
    String filePath = "";
    CacheState state = CacheState.NONE;
    boolean playable;
    int progress;

    public static CacheItem empty() {
        return new CacheItem();
    }

    public CacheState getState() {
        return state;
    }

    public boolean isPlayable() {
        return playable;
    }
}
