package com.synetix.ssinter;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/*
 * Background task that brings the cache state of the playlist's items in
 * line with the current network and playback state. The result tells
 * whether any cache entry was changed.
 */
final class CacheSyncTask extends AsyncTask {

  //	the synchronization context, the RadioActivity
  Radio132989 radio;
              
  /**
   * Runs off the UI thread; returns true only if a cache flag or state was changed.
   */
  @Override
  protected final Object doInBackground(Object[] params)
  {
    //	without a playlist and a cache service there is nothing to synchronize
    
    if (radio.playlist == null || radio.cacheService == null)
    {
      // Always false here, since one of the two is null.
      return new Boolean(radio.playlist != null && radio.cacheService != null);
    }
    
    boolean hasUpdated = false;
    // Network state is read once, so a change during the pass isn't seen until the next run.
    boolean isOnline = NetworkState.isOnline();
    boolean isMobile = NetworkState.isMobileConnection();

    if (radio.audioService != null)
    {
      boolean isActivePlaylist;
      AudioItem currentTrack;
      
      //	the current track only counts if the service plays this playlist

      isActivePlaylist = radio.playlist.isSameAs( radio.audioService.getPlaylist() );
      
      // Both checks below that use isCurrentTrack also require isActivePlaylist, so matching
      // against empty() has no effect.
      if( isActivePlaylist )
        currentTrack = radio.audioService.getCurrentItem();
      else
        currentTrack = AudioItem.empty();
      
      // Size is read once; cancellation is checked before each item.
      for (int offset = 0, size = radio.playlist.size(); 
          offset < size && !isCancelled(); offset++)
      {
        AudioItem item = radio.playlist.getItem(offset);
        
        if (item != null)
        {
          String key = item.getUri();
          boolean isCurrentTrack = item.isSameAs(currentTrack);
          
          if (radio.cacheService.containsItem(key))
          {
            CacheItem cacheItem = radio.cacheService.getItem(key);
            
            if (cacheItem.isPlayable())
            {
              // A cached copy stays playable only while online and with its file present.
              if (!(isOnline && radio.isCached(key)))
              {
                radio.cacheService.setPlayable(key, false);
                hasUpdated = true;
              }
            }
            
            CacheState cacheState = cacheItem.getState();
            // Queued downloads start only on a mobile connection and only for cacheable, non-live items.
            if (isMobile && cacheState == CacheState.QUEUED)
            {
              if (item.isCacheable() && !item.getType().isLiveStream())
              {
                radio.cacheService.downloadAudio(item.getUri(), false, false);
              }
            }
            else if (cacheState == CacheState.PLAYING
                    || cacheState == CacheState.STREAMING)
            {
              // Any other item still marked playing or streaming is reset to STOPPED.
              if ((!isActivePlaylist) || (!isCurrentTrack))
              {
                radio.cacheService.setStatus(key, CacheState.STOPPED);
                hasUpdated = true;
              }
            }
          }
          // Runs even for keys the cache service doesn't contain, and reports an update on every
          // pass while the track plays or pauses.
          if( isActivePlaylist && isCurrentTrack)
          {
              if (radio.audioService.isPlaying())
              {
                if(radio.audioService.isStreaming())
                {
                  radio.cacheService.setStatus(key, CacheState.STREAMING);
                  hasUpdated = true;
                }
                else
                {
                  radio.cacheService.setStatus(key, CacheState.PLAYING);
                  hasUpdated = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.cacheService.setStatus(key, CacheState.PAUSED);
                hasUpdated = true;
              }
          }
        }
      }
    } else {
      
      // Without an audio service only cached flags are reconciled; playback states stay as they
      // are.
      for (int i = 0, itemCount = radio.playlist.size(); 
          i < itemCount && !isCancelled(); i++)
      {
        AudioItem item = radio.playlist.getItem(i);
        if (item != null)
        {
          String key = item.getUri();
          if (radio.cacheService.containsItem(key))
          {
            CacheItem cacheItem = radio.cacheService.getItem(key);
            if (cacheItem.isPlayable())
            {
              if (!(isOnline && radio.isCached(key)))
              {
                radio.cacheService.setPlayable(key, false);
                hasUpdated = true;
              }
            }
          }
        }
      }
    } 
    return new Boolean(hasUpdated);
  }

  /**
   * Changes made before cancelling are kept.
   */
  @Override
  protected final void onCancelled() {}

  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean) result;
    // The list is refreshed only when the pass finished and changed something.
    if (!isCancelled() && changed)
    {
      BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
