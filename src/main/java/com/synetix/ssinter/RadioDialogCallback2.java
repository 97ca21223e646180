package com.synetix.ssinter;

/**
 * Fills the track-info fields from the loaded tags, then swaps dialog 3 for dialog 2.
 */
final class RadioDialogCallback2 implements TrackInfoListener {
    final Radio132998 radio;
    final AudioItem item;

    RadioDialogCallback2(Radio132998 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with artist, album and year blanked rather than
        // left stale.
        if (info != null) {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        } else {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.clearPendingTrackInfo();
        radio.showDialog(2);
    }
}
