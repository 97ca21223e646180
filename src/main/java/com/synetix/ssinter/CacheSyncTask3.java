package com.synetix.ssinter;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass over the playlist. It drops cached content that fails the network rules,
 * realigns each item's cache state with the player, and returns whether anything changed.
 */
final class CacheSyncTask3 extends AsyncTask<Object, Integer, Object> {
        Radio133002 radio;


        /**
         * params is ignored, and the result is always a Boolean.
         */
        protected final Object doInBackground( Object[] params ) {

                boolean syncUI;

                // Both the playlist and the cache service must exist; otherwise the pass changes
                // nothing and returns false.
                if (radio.playlist != null && radio.audioCacheService != null) {

                        // See what the current network state is so we can ignore
                        // anything that isn't allowed.
                        boolean networkAllowed = NetworkState.isOnline();
                        // Read once per pass, so every item is judged against the same network
                        // state.
                        boolean isMobile = NetworkState.isMobileConnection();

                        if (radio.audioService != null) {

                                // Check each item in this playlist.
                                boolean playlistPlaying = radio.playlist.isSameAs( radio.audioService.getPlaylist() );
                                // When the player holds another playlist, items are compared
                                // against an empty item, so none of them counts as playing.
                                AudioItem playingItem = (playlistPlaying == true) ? radio.audioService.getCurrentItem()
                                                : AudioItem.empty();
                                // The size is read once, so items added during the pass are not
                                // visited.
                                int itemCount = radio.playlist.size();
                                syncUI = false;

                                for (int i = 0; i < itemCount; ++i) {

                                        // Cancellation is checked per item. Changes already made
                                        // stay in the cache service, and onPostExecute ignores a
                                        // cancelled result.
                                        if (isCancelled()) {

                                                break;
                                        }

                                        AudioItem currentItem = radio.playlist.getItem( i );

                                        // Null entries are skipped without touching the cache.
                                        if (currentItem == null)
                                                continue;

                                        String id = currentItem.getUri();

                                        // We'll use this more than once in here.
                                        boolean currentIsPlaying = currentItem.isSameAs( playingItem );

                                        // See if we have this item in our cache
                                        // yet.
                                        if (radio.audioCacheService.containsItem( id )) {

                                                CacheItem item = radio.audioCacheService.getItem( id );

                                                // See if this item is still
                                                // cached.
                                                if (item.isPlayable()) {

                                                        // The cached content is
                                                        // only kept while the
                                                        // device is online and
                                                        // the cached file still
                                                        // exists.
                                                        boolean rulesAreMet = networkAllowed
                                                                        && radio.isCached(id);

                                                        if (!rulesAreMet) {

                                                                // Clear it from
                                                                // the cache.
                                                                radio.audioCacheService.setPlayable( id, false );
                                                                syncUI = true;
                                                        }
                                                }

                                                // Get the cache state so we can
                                                // ensure it is reasonable.
                                                CacheState state = item.getState();

                                                // A queued item is downloaded only on a mobile
                                                // connection, when the item is cacheable and not a
                                                // live stream. Otherwise it stays queued, and
                                                // syncUI is not set.
                                                if (isMobile && state == CacheState.QUEUED) {

                                                        if (currentItem.isCacheable()) {

                                                                if (!currentItem.getType().isLiveStream()) {

                                                                        radio.audioCacheService.downloadAudio( currentItem.getUri(),false, false );
                                                                }
                                                        }
                                                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {

                                                        // Update states for
                                                        // items that are no
                                                        // longer streaming or
                                                        // playing.
                                                        // If the playlist isn't
                                                        // playing, nothing is
                                                        // playing.
                                                        if (!playlistPlaying || !currentIsPlaying) {

                                                                radio.audioCacheService.setStatus( id,
                                                                                CacheState.STOPPED );
                                                                syncUI = true;
                                                        }
                                                }
                                        }

                                        // Now check the states of the current
                                        // item (which may not be in the cache
                                        // above).
                                        // Skip unless the playlist is playing
                                        // and the current item is the one
                                        // currently playing.
                                        if (!playlistPlaying || !currentIsPlaying)
                                                continue;

                                        // If the player is neither playing nor paused, the current
                                        // item keeps whatever state it had.
                                        if (radio.audioService.isPlaying()) {

                                                // Playing. See if it's
                                                // streaming or playing locally.
                                                if (radio.audioService.isStreaming()) {

                                                        // Streaming.
                                                        radio.audioCacheService.setStatus( id,
                                                                        CacheState.STREAMING );
                                                        // syncUI is set on every pass while the item plays,
                                                        // even if the state was already STREAMING, so the
                                                        // list is redrawn each time.
                                                        syncUI = true;
                                                } else {

                                                        // Playing.
                                                        radio.audioCacheService.setStatus( id,
                                                                        CacheState.PLAYING );
                                                        syncUI = true;
                                                }
                                        } else if (radio.audioService.isPaused()) {

                                                // Paused.
                                                radio.audioCacheService.setStatus( id,
                                                                CacheState.PAUSED );
                                                syncUI = true;
                                        }
                                }
                        } else {

                                // We don't have a running connection to the
                                // player service
                                // so we can't really update the state of items.
                                int itemCount = radio.playlist.size();
                                // Without the player service, only the cached flags are checked;
                                // states stay as they are.
                                syncUI = false;

                                for (int i = 0; i < itemCount; ++i) {

                                        if (isCancelled()) {

                                                break;
                                        }

                                        AudioItem currentItem = radio.playlist
                                                        .getItem( i );

                                        if (currentItem == null)
                                                continue;

                                        String id = currentItem.getUri();

                                        // See if we have this item in our cache
                                        // yet.
                                        if (radio.audioCacheService.containsItem( id )) {

                                                CacheItem item = radio.audioCacheService.getItem( id );

                                                if (item.isPlayable()) {

                                                        // This item is still
                                                        // cached.
                                                        // The cached content is
                                                        // only kept while the
                                                        // device is online and
                                                        // the cached file still
                                                        // exists.
                                                        boolean rulesAreMet = networkAllowed
                                                                        && radio.isCached(id);

                                                        if (!rulesAreMet) {

                                                                // Clear it from
                                                                // the cache.
                                                                radio.audioCacheService.setPlayable( id,
                                                                                false );
                                                                syncUI = true;
                                                        }
                                                }
                                        }
                                }
                        }
                } else {

                        // Every branch here yields false. The nesting only separates which of the
                        // two is missing.
                        if (radio.playlist != null) {

                                if (radio.audioCacheService != null) {

                                        // There's nothing to do here.
                                        syncUI = false;
                                } else {

                                        syncUI = false;
                                }
                        } else {

                                syncUI = false;
                        }
                }

                // Boxed, because onPostExecute casts the Object result back to Boolean.
                return new Boolean( syncUI );
        }


        /**
         * Nothing is rolled back on cancel, and the list is not refreshed.
         */
        protected final void onCancelled() {

        }


        /**
         * Runs on the UI thread. The list is redrawn only after an uncancelled pass that changed
         * something.
         */
        protected final void onPostExecute( Object result ) {

                Boolean changed = (Boolean) result;
                if (!isCancelled() && changed) {
                        // No adapter yet means there is nothing to redraw.
                        BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
                        if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                        }
                }
        }
}
