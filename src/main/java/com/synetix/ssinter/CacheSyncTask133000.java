package com.synetix.ssinter;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings each playlist entry's cache flags in line with the network and the
 * player. It returns a Boolean telling whether the list needs redrawing.
 */
final class CacheSyncTask133000 extends AsyncTask
{
	Radio133000			radio;

	@Override
	protected final Object doInBackground( Object[] params )
	{
		boolean refresh = false;
		if ( null != radio.playlist && null != radio.audioCacheService )
		{
			// check the network state once for the whole pass
			boolean isOnline = NetworkState.isOnline();
			boolean isMobile = NetworkState.isMobileConnection();
	
			if ( null != radio.audioService )
			{
				boolean isSelectedPlaylist = radio.playlist.isSameAs( radio.audioService.getPlaylist() );
				// Outside the selected playlist no entry is the current song, so all playing
				// states get stopped.
				AudioItem currentItem = isSelectedPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int itemCount = radio.playlist.size();
				// Cancellation is checked before each item, so a cancelled pass stops partway.
				for ( int x = 0; x < itemCount && !isCancelled(); x++ )
				{
					AudioItem item = radio.playlist.getItem( x );
					if ( item != null )
					{
						String id = item.getUri();
						boolean isCurrentSong = item.isSameAs( currentItem );
						
						if ( radio.audioCacheService.containsItem( id ) )
						{
							CacheItem cacheItem = radio.audioCacheService.getItem( id );
							// a playable item stays playable only while online and its cached file exists
							if ( cacheItem.isPlayable() && !( isOnline && radio.isCached( id ) ) )
							{
								radio.audioCacheService.setPlayable( id, false );
								refresh = true;
							}
							CacheState state = cacheItem.getState();

							// On a mobile connection a queued, cacheable item that is not a live stream
							// goes to downloadAudio with both flags false. That branch does not set refresh.
							if ( isMobile && state == CacheState.QUEUED )
							{
								if ( item.isCacheable() && !item.getType().isLiveStream() )
								{
									radio.audioCacheService.downloadAudio( item.getUri(), false, false );
								}
							} else if ( ( state == CacheState.PLAYING || state == CacheState.STREAMING ) && ( !isSelectedPlaylist || !isCurrentSong ) )	// only the current song of the selected playlist may stay playing
							{
								radio.audioCacheService.setStatus( id, CacheState.STOPPED );
								refresh = true;
							}
						}
						
						// the current song mirrors the player's state
						if ( isSelectedPlaylist && isCurrentSong )
						{
							// This runs on every pass while playing or paused, so refresh stays
							// true.
							if ( radio.audioService.isPlaying() )
							{
								if ( radio.audioService.isStreaming() )
								{
									radio.audioCacheService.setStatus( id, CacheState.STREAMING );
									refresh = true;
								} else
								{
									radio.audioCacheService.setStatus( id, CacheState.PLAYING );
									refresh = true;
								}
							}
							else if ( radio.audioService.isPaused() )
							{
								radio.audioCacheService.setStatus( id, CacheState.PAUSED );
								refresh = true;
							}
						}
					}
				}
			} else
			{
				// Without a player service only the playable flags are corrected.
				int itemCount = radio.playlist.size();
				for ( int x = 0; x < itemCount && !isCancelled(); x++ )
				{
					AudioItem item = radio.playlist.getItem( x );
					if ( item != null )
					{
						String id = item.getUri();

						if ( radio.audioCacheService.containsItem( id ) && radio.audioCacheService.getItem( id ).isPlayable() && !( isOnline && radio.isCached( id ) ) )
						{
							radio.audioCacheService.setPlayable( id, false );
							refresh = true;
						}
					}
				}
			}
		}
		
		return new Boolean( refresh );
	}

	/**
	 * After a cancel, AsyncTask calls this instead of onPostExecute, so the list is not refreshed.
	 */
	@Override
	protected final void onCancelled()
	{
	}
	
	@Override
	protected final void onPostExecute( Object result )
	{
		Boolean refresh = (Boolean) result;
		// The adapter is only notified when some entry changed.
		if ( !isCancelled() && refresh )
		{
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if ( null != adapter ) adapter.notifyDataSetChanged();
		}
	}
}
