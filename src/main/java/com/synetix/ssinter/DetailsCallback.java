package com.synetix.ssinter;

/**
 * Fills the track info fields from a track lookup and shows dialog 2 in place of dialog 3.
 */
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
                Radio133004.access$4200(this.radio);
                this.radio.trackInfoTitle = this.item.getTitle();
                // A null result still opens the dialog, with title and art only. Artist, album and
                // year are blanked so no stale values remain.
                if (info != null) {
                        this.radio.trackInfoArtist = info.getArtist();
                        this.radio.trackInfoAlbum = info.getAlbum();
                        this.radio.trackInfoYear = info.getYear();
                } else {
                        this.radio.trackInfoArtist = "";
                        this.radio.trackInfoAlbum = "";
                        this.radio.trackInfoYear = "";
                }
                // A track lookup has no stream status, so that text is cleared.
                this.radio.trackInfoShoutcast = "";
                this.radio.trackInfoArt = this.item.getArt();
                Radio133004.access$4600(this.radio);
                this.radio.showingTrackInfo = true;
                Radio133004.access$5000(this.radio);
                this.radio.showDialog(2);
        }
}
