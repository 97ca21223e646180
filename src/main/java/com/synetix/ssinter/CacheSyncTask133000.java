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
			boolean isWifiOnly = NetworkState.isWifiOnly();
	
			if ( null != radio.audioService )
			{
				boolean isSelectedAlbum = radio.playlist.isSameAs( radio.audioService.getPlaylist() );
				// Outside the selected playlist no entry is the current song, so all playing
				// states get stopped.
				AudioItem currentItem = isSelectedAlbum ? radio.audioService.getCurrentItem() : AudioItem.empty();
				
				int itemCount = radio.playlist.size();
				// Cancellation is checked before each item, so a cancelled pass stops partway.
				for ( int x = 0; x < itemCount && !isCancelled(); x++ )
				{
					AudioItem item = radio.playlist.get( x );
					if ( item != null )
					{
						String id = item.getId();
						boolean isCurrentSong = item.matches( currentItem );
						
						if ( radio.audioCacheService.contains( id ) )
						{
							CacheItem cacheItem = radio.audioCacheService.get( id );
							// a pending item stays pending only while online and still fetchable
							if ( cacheItem.isPending() && !( isOnline && radio.canFetch( id ) ) )
							{
								radio.audioCacheService.setPending( id, false );
								refresh = true;
							}
							CacheState state = cacheItem.getState();

							// In Wi-Fi-only mode a queued, available, unfinished download goes to
							// updateQueue with both flags false. That branch does not set refresh.
							if ( isWifiOnly && state == CacheState.QUEUED )
							{
								if ( item.isAvailable() && !item.getDownload().isComplete() )
								{
									radio.audioCacheService.updateQueue( item.getId(), false, false );
								}
							} else if ( ( state == CacheState.PLAYING || state == CacheState.STREAMING ) && ( !isSelectedAlbum || !isCurrentSong ) )	// only the current song of the selected playlist may stay playing
							{
								radio.audioCacheService.setState( id, CacheState.STOPPED );
								refresh = true;
							}
						}
						
						// the current song mirrors the player's state
						if ( isSelectedAlbum && isCurrentSong )
						{
							// This runs on every pass while playing or paused, so refresh stays
							// true.
							if ( radio.audioService.isPlaying() )
							{
								if ( radio.audioService.isStreaming() )
								{
									radio.audioCacheService.setState( id, CacheState.STREAMING );
									refresh = true;
								} else
								{
									radio.audioCacheService.setState( id, CacheState.PLAYING );
									refresh = true;
								}
							}
							else if ( radio.audioService.isPaused() )
							{
								radio.audioCacheService.setState( id, CacheState.PAUSED );
								refresh = true;
							}
						}
					}
				}
			} else
			{
				// Without a player service only the pending flags are corrected.
				int itemCount = radio.playlist.size();
				for ( int x = 0; x < itemCount && !isCancelled(); x++ )
				{
					AudioItem item = radio.playlist.get( x );
					if ( item != null )
					{
						String id = item.getId();

						if ( radio.audioCacheService.contains( id ) && radio.audioCacheService.get( id ).isPending() && !( isOnline && radio.canFetch( id ) ) )
						{
							radio.audioCacheService.setPending( id, false );
							refresh = true;
						}
					}
				}
			}
		}
		
		Boolean result = new Boolean( refresh );
		return result;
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
