/*
 * Handles the result of a live-stream lookup started from Radio132989. It closes dialog 3, drops
 * the task reference, builds the title and shoutcast texts from the StreamMetadata, and blanks the
 * tag fields. It then sets showingTrackInfo and opens dialog 2.
 */
package com.synetix.ssinter;

/**
 * Fills the track info dialog of Radio132989 for a live stream from the stream's status: the
 * current song after the title, and the listener statistics in the shoutcast section.
 */
final class Radio132989$RemoteMetadataCallback implements MetadataListener {
    final Radio132989 radio;
    final AudioItem item;

    Radio132989$RemoteMetadataCallback(Radio132989 parent, AudioItem item) {
        this.radio = parent;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // Null or the empty() instance: no data, only the title is shown.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            // The identity test with empty() works because ResolveUrlTask returns that one shared
            // instance on every failure.
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "Evening" with song "Night" gives "Evening", two line
            // separators, then "Night"; an empty song leaves just "Evening".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }
            // A non-zero status picks the online text, and zero picks offline. The five following
            // lines each come from their own resource string, with the figures as format
            // arguments.
            radio.trackInfoShoutcast = (metadata.getStatus() != 0
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline))
                    + lineSeparator
                    + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + lineSeparator
                    + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        // Artist, album and year are cleared so values from an earlier track do not show for the
        // stream.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.clearPendingTrackInfo();
        radio.showDialog(2);
    }
}
