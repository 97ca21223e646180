package com.synetix.ssinter;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Synchronize cache state and refresh the list
@SuppressWarnings("rawtypes")
final class CacheSyncTaskAlt extends AsyncTask {
	/**
	 * Must be set before execute(), because doInBackground uses it without a null check.
	 */
	Radio132995 radio;
	
	@Override
	protected final Object doInBackground(Object[] params) {
		// Find cached items that should be non-playable
		boolean reloadRequired = false;
		
		// Without a playlist or a bound cache service there is nothing to check, and the result is
		// false.
		if(radio.playlist != null && radio.audioCacheService != null) {
			boolean onlineState = NetworkState.isOnline();
			boolean connMobileState = NetworkState.isMobileConnection();
			
			if(radio.audioService != null) {
				// Player state is applied only when the service holds this same playlist.
				// Otherwise each item is compared against AudioItem.empty().
				boolean isPlaylistCurrent = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem currentItem = isPlaylistCurrent? radio.audioService.getCurrentItem() : AudioItem.empty();
				int count = radio.playlist.size();
				
				for(int i = 0; i < count; i++) {
					// Cancellation is checked once per item, so a cancel takes effect only between
					// items.
					if(!this.isCancelled()) {
						AudioItem plItem = radio.playlist.getItem(i);
						
						if(plItem != null) {
							String audioFile = plItem.getUri();
							boolean isCurrentItem = plItem.isSameAs(currentItem);
							
							// Check if cached item should be marked as non-playable or stopped
							if(radio.audioCacheService.containsItem(audioFile)) {
								CacheItem item = radio.audioCacheService.getItem(audioFile);
								
								if(item.isPlayable()) {
									// Item is set to playable
									if(!(onlineState && radio.isFileCached(audioFile))) {
										radio.audioCacheService.setPlayable(audioFile, false);
										reloadRequired = true;
									}
								}
								
								CacheState itemState = item.getState();
								if(connMobileState && itemState == CacheState.QUEUED) {
									// Check if we should dequeue the item due to the type of connection
									if(plItem.isCacheable() && !plItem.getType().isLiveStream()) {
										// While on mobile data, a queued cacheable item that is
										// not a live stream goes to downloadAudio with both
										// flags false. This does not set reloadRequired.
										radio.audioCacheService.downloadAudio(plItem.getUri(), false, false);
									}
								} else if(itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) {
									// Check if item is set to playing or streaming, but is actually stopped
									if(!(isPlaylistCurrent && isCurrentItem)) {
										// A playing or streaming state on anything but the
										// player's current item is reset to STOPPED.
										radio.audioCacheService.setStatus(audioFile, CacheState.STOPPED);
										reloadRequired = true;
									}
								}
							}
							
							// Check if cached item's status should be updated to streaming, playing or paused
							if(isPlaylistCurrent && isCurrentItem) {
								// Runs even for uncached items. When the player is neither playing
								// nor paused, the state is left as it is.
								if(radio.audioService.isPlaying()) {
									if(radio.audioService.isStreaming()) {
										radio.audioCacheService.setStatus(audioFile, CacheState.STREAMING);
										reloadRequired = true;
									} else {
										radio.audioCacheService.setStatus(audioFile, CacheState.PLAYING);
										reloadRequired = true;
									}
								} else if(radio.audioService.isPaused()) {
									radio.audioCacheService.setStatus(audioFile, CacheState.PAUSED);
									reloadRequired = true;
								}
							}
						}
					} else {
						// Cancelled
						break;
					}
				}
			} else {
				// Service not bound yet
				int count = radio.playlist.size();
				
				// Without the player service only playable flags can be checked, and play states
				// are left alone.
				for(int i = 0; i < count; i++) {
					if(!this.isCancelled()) {
						AudioItem plItem = radio.playlist.getItem(i);
						
						if(plItem != null) {
							String audioFile = plItem.getUri();
							
							if(radio.audioCacheService.containsItem(audioFile)) {
								CacheItem item = radio.audioCacheService.getItem(audioFile);
								
								if(item.isPlayable()) {
									// Item is set to playable
									if(!(onlineState && radio.isFileCached(audioFile))) {
										radio.audioCacheService.setPlayable(audioFile, false);
										reloadRequired = true;
									}
								}
							}
						}
					} else {
						// Cancelled
						break;
					}
				}
			}
		}
		
		// Boxed because the raw AsyncTask result type is Object; onPostExecute casts it back.
		return new Boolean(reloadRequired);
	}
	
	@Override
	protected final void onCancelled() {
		// Task cancelled
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean reloadRequired = (Boolean)result;
		
		// Skips the refresh when the task was cancelled or when nothing changed.
		if(!this.isCancelled() && reloadRequired) {
			// Refresh list if available
			BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
			// getListAdapter may return null, and then no refresh happens.
			if(listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
	}
}
