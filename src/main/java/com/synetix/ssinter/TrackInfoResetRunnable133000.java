package com.synetix.ssinter;

/**
 * Shows dialog 2 with only the item's title and description; every other field is cleared.
 */
final class TrackInfoResetRunnable133000 implements Runnable
{
	final Radio133000		radio;
	final AudioItem			item;
	
	TrackInfoResetRunnable133000( Radio133000 parent, AudioItem audioItem )
	{
		radio = parent;
		item = audioItem;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog( 3 );
		
		radio.clearTrackInfoTask();
		// The pending item is cleared before the fields are set, unlike in the callbacks.
		radio.clearPendingTrackInfo();

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.prepareTrackInfo();
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
	}
}
