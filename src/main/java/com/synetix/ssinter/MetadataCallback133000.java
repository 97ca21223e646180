/*
 * Handles stream metadata received for one AudioItem. It closes dialog 3 and drops the radio's
 * running task. It then fills the radio's track-info fields, from the metadata when there is some
 * and from the item alone when there is none. Last, it prepares and shows dialog 2.
 */
package com.synetix.ssinter;

final class MetadataCallback133000 implements MetadataListener
{
	final Radio133000		radio;
	final AudioItem			item;
	
	MetadataCallback133000( Radio133000 parent, AudioItem audioItem )
	{
		radio = parent;
		item = audioItem;
	}
	
	@Override
	public final void onMetadata( StreamMetadata metadata )
	{
		radio.removeDialog( 3 );
		
		radio.clearTrackInfoTask();
		
		// A null value and the shared empty instance both count as no metadata. The check is by
		// identity, so only that one instance is treated as empty.
		if ( null != metadata && metadata != StreamMetadata.empty() )
		{
			String lineSep = System.getProperty( "line.separator" );
			// With a song title, the title reads as the item title, a blank line, then the song,
			// e.g. "Station", two separators, "Song".
			if ( metadata.getSongTitle().length() > 0 )
				radio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
			else
				radio.trackInfoTitle = item.getTitle();
			// A nonzero status picks the online string. The status and four stat lines are joined
			// with the platform line separator.
			radio.trackInfoShoutcast = ( metadata.getStatus() != 0 ?
					radio.getString( R.string.metadata_status_online ) :
						 radio.getString( R.string.metadata_status_offline )
					) +
					lineSep +
					radio.getString( R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners() ) +
					lineSep +
					radio.getString( R.string.metadata_peak_listeners, metadata.getPeakListeners() ) +
					lineSep +
					radio.getString( R.string.metadata_max_listeners, metadata.getMaxListeners() ) +
					lineSep +
					radio.getString( R.string.metadata_bitrate, metadata.getBitrate() );
		} else
		{
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
	
		// Metadata carries no artist, album or year, so these are blanked on both paths.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		
		radio.prepareTrackInfo();
		radio.showingTrackInfo = true;
		// The pending item is cleared only after the fields are set and the flag is raised, just
		// before the dialog opens.
		radio.clearPendingTrackInfo();
		radio.showDialog( 2 );
	}
}
