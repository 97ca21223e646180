package com.synetix.ssinter;

/**
 * Shows dialog 2 with only the item's title and URL; every other field is cleared.
 */
final class TrackInfoResetRunnable133000 implements Runnable
{
	final Radio133000		radio;
	final AudioItem			item;
	
	TrackInfoResetRunnable133000( Radio133000 parent, AudioItem event )
	{
		radio = parent;
		item = event;
	}
	
	@Override
	public final void run()
	{
		radio.removeDialog( 3 );
		
		radio.clearTrackInfoTask();
		// Updates resume before the fields are set, unlike in the callbacks.
		radio.resumeUpdates();

		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoUrl = item.getUrl();
		
		radio.prepareTrackInfo();
		radio.showingTrackInfo = true;
		radio.showDialog( 2 );
	}
}
