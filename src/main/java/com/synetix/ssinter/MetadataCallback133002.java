/*
 * Handles stream metadata received for one AudioItem. It closes dialog 3 and drops the radio's
 * running task. It then fills the radio's track-info fields, from the metadata when there is some
 * and from the item alone when there is none. Last, it prepares and shows dialog 2.
 */
package com.synetix.ssinter;

final class MetadataCallback133002 implements MetadataListener
{
	final Radio133002 radio;
	final AudioItem item;

	MetadataCallback133002(Radio133002 parent, AudioItem audioItem)
	{
		this.radio = parent;
		this.item = audioItem;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata)
	{
		this.radio.removeDialog(3);

		this.radio.clearTrackInfoTask();

		// A null value and the shared empty instance both count as no metadata. The check is by
		// identity, so only that one instance is treated as empty.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String lineSep = System.getProperty("line.separator");
			// With a song title, the title reads as the item title, a blank line, then the song,
			// e.g. "Station", two separators, "Song".
			if (metadata.getSongTitle().length() > 0)
			{
				this.radio.trackInfoTitle = (this.item.getTitle() + lineSep + lineSep + metadata.getSongTitle());
			}
			else
			{
				this.radio.trackInfoTitle = this.item.getTitle();
			}
			// A nonzero status picks the online string. The status line and four stat lines
			// (listeners, peak, max, bitrate) are joined with the platform line separator.
			this.radio.trackInfoShoutcast = ((metadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline)) +
					
					lineSep + this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
					
					lineSep + this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
					
					lineSep + this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
					
					lineSep + this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
		}
		else
		{
			this.radio.trackInfoTitle = this.item.getTitle();
			this.radio.trackInfoShoutcast = "";
		}
		// Metadata carries no artist, album or year, so these are blanked on both paths.
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.prepareTrackInfo();
		this.radio.showingTrackInfo = true;
		// The pending item is cleared only after the fields are set and the flag is raised, right
		// before the dialog opens.
		this.radio.clearPendingTrackInfo();
		this.radio.showDialog(2);
	}
}
