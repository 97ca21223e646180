/*
 * Turns stream metadata for one AudioItem into Radio133004's track info dialog. It removes dialog
 * 3 and clears the lookup task. It builds the title and a multi-line stream statistics text, or
 * falls back to the item title, and blanks the fields stream metadata lacks. Then it prepares the
 * fields, sets the showing flag, clears the pending state and shows dialog 2.
 */
package com.synetix.ssinter;

final class MetadataCallback2 implements MetadataListener {
        final AudioItem item;
        final Radio133004 radio;


        MetadataCallback2( Radio133004 owner, AudioItem audioItem ) {


                radio = owner;
                item = audioItem;
        }

        @Override
        public final void onMetadata( StreamMetadata metadata ) {

                radio.removeDialog( 3 );
                radio.clearTrackInfoTask();
                // Null and the shared empty instance, compared by reference, both take the
                // fallback branch.
                if (metadata != null && metadata != StreamMetadata.empty()) {

                        String separator = System.getProperty( "line.separator" );

                        // Example: "Station" with song "Song" gives "Station", a blank line, then
                        // "Song"; an empty song title leaves just "Station".
                        if (metadata.getSongTitle().length() > 0) {

                                radio.trackInfoTitle = item.getTitle()
                                                + separator + separator
                                                + metadata.getSongTitle();
                        } else {

                                radio.trackInfoTitle = item.getTitle();
                        }

                        // Builds five lines joined by the line separator: online or offline (any
                        // nonzero status is online), current and unique listeners, peak, max, and
                        // bitrate.
                        radio.trackInfoShoutcast = (metadata.getStatus() != 0 ? radio
                                        .getString( R.string.metadata_status_online ) : radio
                                        .getString( R.string.metadata_status_offline ))
                                        + separator
                                        + radio.getString(
                                                        R.string.metadata_current_listeners,
                                                        metadata.getCurrentListeners(), metadata.getUniqueListeners() )
                                        + separator
                                        + radio.getString(
                                                        R.string.metadata_peak_listeners,
                                                        metadata.getPeakListeners() )
                                        + separator
                                        + radio.getString(
                                                        R.string.metadata_max_listeners,
                                                        metadata.getMaxListeners() )
                                        + separator
                                        + radio.getString(
                                                        R.string.metadata_bitrate,
                                                        metadata.getBitrate() );
                } else {

                        radio.trackInfoTitle = item.getTitle();
                        radio.trackInfoShoutcast = "";
                }

                // Stream metadata has no artist, album or year, so these are blanked and no values
                // from an earlier track remain.
                radio.trackInfoArtist = "";
                radio.trackInfoAlbum = "";
                radio.trackInfoYear = "";

                radio.trackInfoDescription = item.getDescription();
                // Called only after every trackInfo field is set, and before the dialog is shown.
                radio.prepareTrackInfo();

                // Set before showDialog; the Details flag listeners clear it when the dialog is
                // dismissed.
                radio.showingTrackInfo = true;
                radio.clearPendingTrackInfo();
                radio.showDialog( 2 );
        }


}
