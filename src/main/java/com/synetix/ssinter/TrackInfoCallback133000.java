/*
 * Handles track info received for one AudioItem. It closes dialog 3, drops the running task, and
 * fills artist, album and year from the data, or blanks them when the data is null. It then
 * prepares and shows dialog 2.
 */
package com.synetix.ssinter;

final class TrackInfoCallback133000 implements TrackInfoListener
{
	final Radio133000		radio;
	final AudioItem			item;
	
	TrackInfoCallback133000( Radio133000 parent, AudioItem audioItem )
	{
		radio = parent;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo( TrackInfo data )
	{
		radio.removeDialog( 3 );
		
		radio.clearTrackInfoTask();

		radio.trackInfoTitle = item.getTitle();
		if ( null != data )
		{
			radio.trackInfoArtist = data.getArtist();
			radio.trackInfoAlbum = data.getAlbum();
			radio.trackInfoYear = data.getYear();
		} else
		{
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Track info carries no stream stats, so this field is always empty here.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.prepareTrackInfo();
		radio.showingTrackInfo = true;
		radio.clearPendingTrackInfo();
		radio.showDialog( 2 );
	}
}
