/*
 * Handles a TrackInfo lookup result for one AudioItem. It removes dialog 3, clears the lookup
 * task, fills the owner's trackInfo fields from the result and the item, prepares them and shows
 * dialog 2.
 */
package com.synetix.ssinter;

final class DetailsCallback implements TrackInfoListener {
        final AudioItem item;
        final Radio133004 radio;

        DetailsCallback(Radio133004 owner, AudioItem audioItem) {
                this.radio = owner;
                this.item = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {

                this.radio.removeDialog(3);
                this.radio.clearTrackInfoTask();
                this.radio.trackInfoTitle = this.item.getTitle();
                // A null result still opens the dialog, with title and description only. Artist,
                // album and year are blanked so no stale values remain.
                if (info != null) {
                        this.radio.trackInfoArtist = info.getArtist();
                        this.radio.trackInfoAlbum = info.getAlbum();
                        this.radio.trackInfoYear = info.getYear();
                } else {
                        this.radio.trackInfoArtist = "";
                        this.radio.trackInfoAlbum = "";
                        this.radio.trackInfoYear = "";
                }
                // Always blank, because a TrackInfo result carries no stream statistics.
                this.radio.trackInfoShoutcast = "";
                this.radio.trackInfoDescription = this.item.getDescription();
                // All fields are set before prepareTrackInfo runs, and it runs before
                // showDialog(2), so the dialog reflects this result.
                this.radio.prepareTrackInfo();
                // Set before the dialog opens; the DetailsFlag listeners clear it when the dialog
                // is dismissed.
                this.radio.showingTrackInfo = true;
                this.radio.clearPendingTrackInfo();
                this.radio.showDialog(2);
        }
}
