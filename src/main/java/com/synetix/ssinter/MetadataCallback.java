/*
 * Turns a stream metadata lookup into the track info dialog for one Radio132995 item. The
 * trackInfo fields on the radio act as shared state: onMetadata fills each of them, then calls
 * prepareTrackInfo, sets showingTrackInfo and clears the pending request before showing dialog 2.
 */
package com.synetix.ssinter;

/* 
 * Callback from metadata listener
 */
final class MetadataCallback implements MetadataListener {
	final Radio132995 radio;
	final AudioItem item;
	
	MetadataCallback(Radio132995 radio, AudioItem item) {
		this.radio = radio;
		this.item = item;
	}
	
	/**
	 * Closes dialog 3 and drops the lookup task, fills the track info fields from the stream
	 * metadata, then shows dialog 2.
	 */
	@Override
	public final void onMetadata(StreamMetadata metadata) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		
		// The shared empty instance is compared by identity, so an empty result is handled like
		// null: item title only and no listener summary.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String newLine = System.getProperty("line.separator");
			
			// A non-empty song title goes two line breaks below the item title, e.g. "Station" +
			// sep + sep + "Song".
			if(metadata.getSongTitle().length() > 0) {
				radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				radio.trackInfoTitle = item.getTitle();
			}
			
			StringBuilder sb = new StringBuilder();
			// Any nonzero status reads as online; the following lines add current and unique
			// listeners, peak, maximum and bitrate, each joined by the platform line separator.
			sb.append(metadata.getStatus() != 0? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
			sb.append(newLine).append(radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
			sb.append(newLine).append(radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
			sb.append(newLine).append(radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
			sb.append(newLine).append(radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
			radio.trackInfoShoutcast = sb.toString();
		} else {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		
		// All fields must be set before showDialog reads them.
		radio.prepareTrackInfo();
		radio.showingTrackInfo = true;
		radio.clearPendingTrackInfo();
		radio.showDialog(2);
	}
}
