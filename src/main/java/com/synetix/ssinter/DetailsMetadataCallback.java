/*
 * Turns stream metadata for one AudioItem into Radio133006's track info dialog. It removes dialog
 * 3, clears the lookup, builds the title and a multi-line stream statistics text when metadata
 * exists, blanks the fields that stream metadata lacks, prepares them and shows dialog 2.
 */
package com.synetix.ssinter;

final class DetailsMetadataCallback implements MetadataListener {
        final AudioItem item;
        final Radio133006 radio;

        DetailsMetadataCallback(Radio133006 owner, AudioItem audioItem) {
                this.radio = owner;
                this.item = audioItem;
        }

        @Override
        public final void onMetadata(StreamMetadata metadata) {

                this.radio.removeDialog(3);
                this.radio.clearTrackInfoTask();
                // Both null and the shared empty instance, compared by reference, take the
                // fallback branch with the item title only.
                if (metadata != null && metadata != StreamMetadata.empty()) {
                        String sep = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                                // Example: item title "Station" and song "Song" give "Station", a
                                // blank line, then "Song".
                                this.radio.trackInfoTitle = this.item.getTitle() + sep + sep + metadata.getSongTitle();
                        } else {
                                this.radio.trackInfoTitle = this.item.getTitle();
                        }
                        StringBuilder builder = new StringBuilder();
                        String status;
                        // Any nonzero status counts as online.
                        if (metadata.getStatus() != 0) {
                                status = this.radio.getString(R.string.metadata_status_online);
                        } else {
                                status = this.radio.getString(R.string.metadata_status_offline);
                        }
                        // Five lines joined by the line separator: status, current and unique
                        // listeners, peak listeners, max listeners, then bitrate.
                        this.radio.trackInfoShoutcast = builder.append(status).append(sep).append(this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(sep).append(this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(sep).append(this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(sep).append(this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
                } else {
                        this.radio.trackInfoTitle = this.item.getTitle();
                        this.radio.trackInfoShoutcast = "";
                }
                // Stream metadata has no artist, album or year, so these are always blanked and no
                // earlier track's values remain.
                this.radio.trackInfoArtist = "";
                this.radio.trackInfoAlbum = "";
                this.radio.trackInfoYear = "";
                this.radio.trackInfoDescription = this.item.getDescription();
                this.radio.prepareTrackInfo();
                this.radio.showingTrackInfo = true;
                this.radio.clearPendingTrackInfo();
                this.radio.showDialog(2);
        }
}
