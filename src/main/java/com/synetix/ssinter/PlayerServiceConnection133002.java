/*
 * Connects a Radio133002 to the player service. On connect it stores the service, refreshes the
 * now-playing display, and starts playerUpdater if the service is paused on this playlist. It then
 * reconciles playlists: a matching non-empty service list is adopted, and a null or empty one is
 * replaced by the radio's list. A pending needsSync then resyncs player and cache state.
 * Disconnect only clears the bound flag.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection133002 implements ServiceConnection
{
	final Radio133002 radio;

	PlayerServiceConnection133002(Radio133002 parent)
	{
		this.radio = parent;
	}

	@Override
	public final void onServiceConnected( ComponentName name, IBinder service )
	{
		radio.audioService = (AudioService) ( (ServiceBinder) service ).getService();
		radio.serviceBound = true;
		
		
		radio.updateNowPlaying();
		
		if ( null != radio.audioService && radio.isPlayingThisPlaylist() )
		{
			if ( radio.audioService.getState() == PlayerState.Paused )
			{
				radio.playerUpdater.start();				// the service is paused on this playlist: the time blinks
			}
		}
		
		if ( null != radio.playlist && null != radio.audioService )
		{
			Playlist currentList = radio.audioService.getPlaylist();
			
			// A non-empty service playlist for another station is left untouched, and the radio
			// keeps its own.
			if ( null != currentList && currentList.size() != 0  )
			{
				// The service's instance is only adopted when it holds this station's playlist.
				if ( radio.playlist.isSameAs( currentList ))
				{
					radio.playlist = currentList;
					radio.audioService.syncPlaylist();
					radio.audioService.setClientTag( Radio133002.getActionBarStyler() );
					
					PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
					if ( null != adapter ) adapter.setPlaylist( currentList );
				}
			} else
			{
				radio.audioService.setPlaylist( radio.playlist );
				radio.audioService.syncPlaylist();
				radio.audioService.setClientTag( Radio133002.getActionBarStyler() );
			}
			
			
			// This sits inside the null checks above, so no resync happens here without both a
			// playlist and a service.
			if ( radio.needsSync )
			{
				radio.syncPlayerState();
				radio.syncCacheState();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name)
	{
		this.radio.serviceBound = false;
	}
}
