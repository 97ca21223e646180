/*
 * Turns a stream-metadata result for one item on the Radio132998 screen into the track-info
 * dialog. It removes dialog 3 and clears the lookup task. From the metadata it builds the title
 * and a multi-line shoutcast status text, falling back to the bare item title when there is no
 * metadata. Artist, album and year are blanked and the description comes from the item. It then
 * prepares the fields, sets showingTrackInfo, drops the pending item and shows dialog 2.
 */
package com.synetix.ssinter;

final class RadioMetadataCallback implements MetadataListener {
    final Radio132998 radio;
    final AudioItem item;

    RadioMetadataCallback(Radio132998 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // A null result and the shared empty instance, compared by reference, are handled alike:
        // the plain item title and an empty shoutcast text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else {
            // All lines below are joined with the platform's line separator property.
            String separator = System.getProperty("line.separator");
            // Example: item title "A" with song title "B" gives "A", a blank line, then "B". An
            // empty song title leaves just "A".
            if (metadata.getSongTitle().length() > 0) {
                radio.trackInfoTitle = new StringBuilder()
                        .append(item.getTitle())
                        .append(separator)
                        .append(separator)
                        .append(metadata.getSongTitle())
                        .toString();
            } else {
                radio.trackInfoTitle = item.getTitle();
            }

            StringBuilder builder = new StringBuilder();
            // Any nonzero status counts as online; only 0 selects the offline text.
            if (metadata.getStatus() != 0) {
                builder.append(radio.getString(R.string.metadata_status_online));
            } else {
                builder.append(radio.getString(R.string.metadata_status_offline));
            }

            builder.append(separator);
            // The current and unique listener counts fill a single string resource as two format
            // arguments; the peak, max and bitrate resources take one argument each.
            builder.append(radio.getString(
                    R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(),
                    metadata.getUniqueListeners()));
            builder.append(separator);
            builder.append(radio.getString(
                    R.string.metadata_peak_listeners,
                    metadata.getPeakListeners()));
            builder.append(separator);
            builder.append(radio.getString(
                    R.string.metadata_max_listeners,
                    metadata.getMaxListeners()));
            builder.append(separator);
            builder.append(radio.getString(
                    R.string.metadata_bitrate,
                    metadata.getBitrate()));

            // The text has five lines: status, listeners, peak, max and bitrate, with no trailing
            // separator.
            radio.trackInfoShoutcast = builder.toString();
        }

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
