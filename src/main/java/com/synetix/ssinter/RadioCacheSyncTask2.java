/*
 * Background pass that keeps the audio cache's per-URL flags in line with the network and the
 * player for each item of the Radio132998 screen's playlist. doInBackground runs on a worker
 * thread. It marks cached items unplayable when they can't be used, starts downloads of queued
 * items, and resets or sets playback states from the audio service, returning whether any write
 * happened. onPostExecute, on the UI thread, refreshes the list adapter only when that result is
 * true. With no audio service bound, only the playable check runs.
 */
package com.synetix.ssinter;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask2 extends AsyncTask {
    /**
     * No constructor fills this field, so the caller must set it before execute, since
     * doInBackground dereferences it at once.
     */
    Radio132998 radio;

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changeDetected;
        // A missing playlist or cache service makes the pass a no-op that reports no change.
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Network state is sampled once for the whole pass, so changes during the loop wait
            // for the next run.
            boolean isOnline = NetworkState.isOnline();
            boolean allowDownloadOfQueuedTracks = NetworkState.isMobileConnection();
            if (radio.audioService != null) {
                Playlist activePlaylist = radio.audioService.getPlaylist();
                boolean isActiveList = radio.playlist.isSameAs(activePlaylist);
                // The empty item stands in when the player holds another playlist. isActiveTrack
                // is only ever tested together with isActiveList, so that comparison cannot make a
                // track active.
                AudioItem activeItem = isActiveList ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int totalItems = radio.playlist.size();
                changeDetected = false;

                // Declared outside the loop but reassigned for each non-null item before any use.
                boolean isActiveTrack;
                // A cancelled task stops at the next item, returning the changes made so far.
                for (int i = 0; i < totalItems && !isCancelled(); ++i) {
                    AudioItem currentItem = radio.playlist.getItem(i);
                    if (currentItem != null) {
                        String url = currentItem.getUri();
                        isActiveTrack = currentItem.isSameAs(activeItem);
                        // URLs unknown to the cache skip the playable, download and stop steps.
                        // Only the player-status step below may still write them.
                        if (radio.audioCacheService.containsItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isPlayable()) {
                                // setPlayable(false) runs unless the network is up and the file
                                // is still in the cache.
                                if (!isOnline || !radio.isCached(url)) {
                                    radio.audioCacheService.setPlayable(url, false);
                                    changeDetected = true;
                                }
                            }

                            CacheState state = cacheItem.getState();
                            // Queued items are downloaded only on a mobile connection, and only
                            // when the item is cacheable and not a live stream.
                            if (allowDownloadOfQueuedTracks && state == CacheState.QUEUED) {
                                if (currentItem.isCacheable() && !currentItem.getType().isLiveStream()) {
                                    radio.audioCacheService.downloadAudio(currentItem.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Any item left marked PLAYING or STREAMING that is not the active
                                // track of the active list is set to STOPPED. For example, after
                                // playback moves from item 2 to item 3, item 2 is stopped here.
                                if (!isActiveList || !isActiveTrack) {
                                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changeDetected = true;
                                }
                            }
                        }

                        // This runs even when the cache did not hold the URL. States other than
                        // playing and paused, such as stopped or preparing, leave the active
                        // track's mark as it was.
                        if (isActiveList && isActiveTrack) {
                            if (radio.audioService.isPlaying()) {
                                // Example: playback from a network stream gives STREAMING;
                                // playback from a local copy gives PLAYING.
                                CacheState newState = radio.audioService.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING;
                                radio.audioCacheService.setStatus(url, newState);
                                changeDetected = true;
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changeDetected = true;
                            }
                        }
                    }
                }
            } else {
                // Without the player, there is no active track, so only the playable flag is
                // checked; no states change and no downloads start.
                int totalItems = radio.playlist.size();
                changeDetected = false;

                for (int i = 0; i < totalItems && !isCancelled(); ++i) {
                    AudioItem currentItem = radio.playlist.getItem(i);
                    if (currentItem != null) {
                        String url = currentItem.getUri();
                        if (radio.audioCacheService.containsItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isPlayable()) {
                                if (!isOnline || !radio.isCached(url)) {
                                    radio.audioCacheService.setPlayable(url, false);
                                    changeDetected = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            changeDetected = false;
        }

        // The raw AsyncTask type means the flag travels boxed as an Object.
        return Boolean.valueOf(changeDetected);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // True exactly when at least one setPlayable or setStatus call ran.
        boolean changeDetected = ((Boolean) result).booleanValue();
        if (!isCancelled() && changeDetected) {
            // The adapter is redrawn so the list rows pick up the new cache flags; a null adapter
            // is skipped.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
