/*
 * Background pass that reconciles Radio133004's playlist with the audio cache service and reports
 * whether the list must be redrawn. For each playlist item, doInBackground marks cached playable
 * entries unplayable when the device is offline or the file is not cached. It may start a download
 * for queued items, and resets stale PLAYING or STREAMING states to STOPPED. For the item the
 * player is on, it copies the live status. The Boolean it returns tells onPostExecute whether to
 * call notifyDataSetChanged on the list adapter.
 */
package com.synetix.ssinter;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class DetailsCacheSyncTask extends AsyncTask<Object, Integer, Object> {
        /**
         * No constructor sets this; the caller must assign radio before execute, or doInBackground
         * throws NullPointerException.
         */
        Radio133004 radio;


        protected final Object doInBackground(Object[] params) {

                boolean syncUI;
                // Without a playlist or a cache service there is nothing to reconcile, and the
                // result is false.
                if (radio.playlist != null && radio.audioCacheService != null) {
                        // Network state is read once per run, so a change during the loop is not
                        // seen until the next run.
                        boolean networkAllowed = NetworkState.isOnline();
                        boolean isMobile = NetworkState.isMobileConnection();
                        syncUI = false;
                        // With no player connection, only the playable check runs (the else
                        // branch); no states are changed.
                        if (radio.audioService != null) {
                                // playlistPlaying is true only when the player holds this same
                                // playlist; otherwise playingItem is AudioItem.empty(), and the
                                // playlistPlaying tests below block every status update.
                                boolean playlistPlaying = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                                AudioItem playingItem = playlistPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();
                                int itemCount = radio.playlist.size();
                                int i = 0;

                                while (i < itemCount) {

                                        // Cancellation is checked once per item, so the item in
                                        // progress finishes; a cancelled task gets onCancelled
                                        // instead of onPostExecute.
                                        if (isCancelled()) break;

                                        AudioItem currentItem = radio.playlist.getItem(i);
                                        // Null entries are skipped but i is still advanced at the
                                        // bottom of the loop.
                                        if (currentItem != null) {

                                                String id = currentItem.getUri();
                                                boolean currentIsPlaying = currentItem.isSameAs(playingItem);
                                                // Items not yet in the cache skip these cache checks
                                                // but still reach the live status update below.
                                                if (radio.audioCacheService.containsItem(id)) {

                                                        CacheItem item = radio.audioCacheService.getItem(id);
                                                        if (item.isPlayable()) {

                                                                boolean rulesAreMet;
                                                                // When the network is not allowed, isCached is
                                                                // not called at all.
                                                                if (networkAllowed && Radio133004.isCached(radio, id)) {
                                                                        rulesAreMet = true;
                                                                } else {
                                                                        rulesAreMet = false;
                                                                }

                                                                // Example: offline, so networkAllowed is false,
                                                                // which makes rulesAreMet false; the item is set
                                                                // unplayable and syncUI becomes true.
                                                                if (!rulesAreMet) {

                                                                        radio.audioCacheService.setPlayable(id, false);
                                                                        syncUI = true;
                                                                }
                                                        }
                                                        CacheState state = item.getState();

                                                        // A queued item is downloaded only on a mobile
                                                        // connection, when the item is cacheable and it is not
                                                        // a live stream.
                                                        if (isMobile && state == CacheState.QUEUED) {
                                                                if (currentItem.isCacheable() && !currentItem.getType().isLiveStream()) {

                                                                        radio.audioCacheService.downloadAudio(currentItem.getUri(), false, false);
                                                                }

                                                        } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {

                                                                // Example: the player is on item B of this playlist
                                                                // while item A still shows PLAYING; A is set to
                                                                // STOPPED.
                                                                if (!playlistPlaying || !currentIsPlaying) {

                                                                        radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                                                        syncUI = true;
                                                                }
                                                        }

                                                }
                                                // The empty branch skips every item except the one
                                                // the player is on in this playlist, whether or not
                                                // that item is in the cache.
                                                if (!playlistPlaying || !currentIsPlaying) {


                                                } else if (radio.audioService.isPlaying()) {
   
                                                        // Order of precedence: playing and streaming gives
                                                        // STREAMING, playing otherwise gives PLAYING, paused
                                                        // gives PAUSED, and any other player state leaves
                                                        // the status as it is. syncUI is set even when the
                                                        // status does not change.
                                                        if (radio.audioService.isStreaming()) {
                                                                
                                                                radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                                                syncUI = true;
                                                        } else {
                                                                radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                                                syncUI = true;
                                                        }

                                                } else if (radio.audioService.isPaused()) {
                                                        
                                                        radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                                        syncUI = true;
                                                }
                                        }
                                        // The increment sits at the end of the loop body so that
                                        // null items also advance; only the cancel check leaves
                                        // the loop early.
                                        ++i;
                                }

                                
                        } else {

                                // With no player, playing states cannot be checked, so only cached
                                // entries that are no longer valid are demoted.
                                int itemCount = radio.playlist.size();
                                int i = 0;
                                while (i < itemCount) {
                                        if (isCancelled()) break;
                                        AudioItem currentItem = radio.playlist.getItem(i);
                                        if (currentItem != null) {
                                                String id = currentItem.getUri();
                                                if (radio.audioCacheService.containsItem(id)) {
                                                        CacheItem item = radio.audioCacheService.getItem(id);
                                                        if (item.isPlayable()) {
                                                                // Same rule as the branch above: offline, or a file
                                                                // that is not cached, makes the entry unplayable.
                                                                boolean rulesAreMet = networkAllowed && Radio133004.isCached(radio, id);
                                                                if (!rulesAreMet) {
                                                                        radio.audioCacheService.setPlayable(id, false);
                                                                        syncUI = true;
                                                                }
                                                        }
                                                }
                                        }
                                        ++i;
                                }
                        }
                } else {
                        // Reached when the playlist or the cache service is null.
                        syncUI = false;
                }
                return new Boolean(syncUI);
        }

        /**
         * Nothing is done on cancel, so any changes already made are not redrawn until a later
         * sync.
         */
        protected final void onCancelled() {
        }


        protected final void onPostExecute(Object result) {
                Boolean changed;
                // Means "not cancelled and result true"; short-circuit evaluation assigns changed
                // only when the task was not cancelled.
                if (!(this.isCancelled() || !(changed = (Boolean) result).booleanValue())) {
                        // Runs on the UI thread; the adapter must be a BaseAdapter for this cast.
                        BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
                        if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                        }
                }
        }
}
