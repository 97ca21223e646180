/*
 * Turns stream metadata for one audio item into the track-info fields of a Radio132992 view, then
 * replaces dialog 3 with dialog 2.
 */
package com.synetix.ssinter;

final class MetadataFetchCallback
  implements MetadataListener
{
  
  MetadataFetchCallback(Radio132992 parent, AudioItem item)
  {
    radio = parent;
    this.item = item;
  }
  final Radio132992 radio;
  final AudioItem item;
  
  @Override
  public final void onMetadata(StreamMetadata metadata)
  {
	radio.removeDialog( 3 );
	  
	radio.clearTrackInfoTask();
	
    // A null or empty result falls back to the item title alone, with no status text.
    if (metadata == null || metadata == StreamMetadata.empty())
    {
      radio.trackInfoTitle = item.getTitle();
      radio.trackInfoShoutcast = "";
    }
    else
    {
      String lineSeparator = System.getProperty("line.separator");
      // Two separators leave a blank line between the station title and the current song; an empty
      // song title leaves just the item title.
      if (metadata.getSongTitle().length() > 0)
      {
        radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata
              .getSongTitle();
      }
      else
      {
        radio.trackInfoTitle = item.getTitle();
      }
      
      // Builds one line each for online or offline status (online when status is non-zero),
      // current and unique listeners, peak, maximum and bitrate.
      radio.trackInfoShoutcast = ( 
    		  ((metadata.getStatus()) != 0 ? 
    			  radio.getString(R.string.metadata_status_online) : 
    				  radio.getString(R.string.metadata_status_offline)) 
    				  + lineSeparator
    				  + radio.getString(R.string.metadata_current_listeners,
    		                  metadata.getCurrentListeners(),
    				                                   metadata.getUniqueListeners())
    				  + lineSeparator
    				  + radio.getString(R.string.metadata_peak_listeners,
    				                  metadata.getPeakListeners())
    				  + lineSeparator
    				  + radio.getString(R.string.metadata_max_listeners,
    				                  metadata.getMaxListeners())
    				  + lineSeparator
    				  + radio.getString(R.string.metadata_bitrate,
    				                  metadata.getBitrate())                                
    				                 );
      
    }
    // Metadata carries no artist, album or year, so these are blanked rather than left from an
    // earlier item.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoDescription = item.getDescription();
    // All fields are filled before preparing and showing dialog 2.
    radio.prepareTrackInfo();
    radio.showingTrackInfo = true;
    
    radio.clearPendingTrackInfo();
    
    radio.showDialog(2);
  }
}
