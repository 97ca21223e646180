/*
 * The audio cache contract, keyed by track uri, which AudioCacheMap implements. Getters return
 * empty defaults for an unknown uri, while setters create the item. getFinalPath says where a
 * track's file belongs, and getTempPath where its download is written.
 */
package com.synetix.ssinter;

/**
 * The audio cache as its users see it, keyed by track uri. Setters add the item when it is absent.
 */
public interface CacheStore {
    boolean containsItem(String uri);

    CacheItem getItem(String uri);

    String getCacheDirectory();

    String getFilePath(String uri);

    String getFinalPath(String uri);

    String getTempPath(String uri);

    CacheState getStatus(String uri);

    boolean isInCache(String uri);

    void setFilePath(String uri, String path);

    void setListener(CacheListener listener);

    void setPlayable(String uri, boolean playable);

    void setProgress(String uri, int progress);

    void setProgressWithStatus(String uri, int progress, CacheState status);

    void setStatus(String uri, CacheState status);
}
