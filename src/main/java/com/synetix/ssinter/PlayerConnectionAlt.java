/*
 * Connects the audio player service to a Radio132996 screen. On connect it stores the service,
 * sets serviceBound, refreshes the playback UI and starts the time blink if a playing playlist is
 * paused. The playlists are then reconciled: a matching non-empty service playlist is adopted, an
 * empty or missing one receives the local playlist, and one that differs is left alone.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* Setup playlist and status objects,
 * and update dynamic UI elements */
final class PlayerConnectionAlt implements ServiceConnection {
	final Radio132996 radio;
	
	PlayerConnectionAlt(Radio132996 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		radio.audioService = (AudioService)((ServiceBinder)service).getService();
		radio.serviceBound = true;
		
		radio.refreshPlaybackUi();
		
		if(radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused) {
			Radio132996.startTimeBlink(radio);
		}
		
		if(radio.playlist != null && radio.audioService != null) {
			Playlist servicePlaylist = radio.audioService.getPlaylist();
			
			if(servicePlaylist != null && servicePlaylist.size() != 0) {
				// Sync bound service playlist with local playlist
				if(radio.playlist.isSameAs(servicePlaylist)) {
					// Taking over the service's instance leaves a single shared playlist object,
					// so the adapter is pointed at it as well.
					radio.playlist = servicePlaylist;
					radio.audioService.syncPlaylist();
					radio.audioService.setClientTag(Radio132996.getPlayerTag());
					
					
					PlaylistAdapter listAdapter = (PlaylistAdapter)radio.getListAdapter();
					if(listAdapter != null) {
						listAdapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// Pass local playlist to bound service
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.syncPlaylist();
				radio.audioService.setClientTag(Radio132996.getPlayerTag());
			}
			
			
			// This sync runs only when both the local playlist and the service are present; a null
			// playlist skips the whole block.
			if(radio.initialSyncPending) {
				// Run the pending initial cache sync
				radio.runInitialSync();
				radio.startCacheSync();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName className) {
		radio.serviceBound = false;
	}
}
