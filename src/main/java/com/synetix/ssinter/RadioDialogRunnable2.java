package com.synetix.ssinter;

/**
 * Opens dialog 2 with only the item's title and detail. Every tag field is blanked.
 */
final class RadioDialogRunnable2 implements Runnable {
    final Radio132998 radio;
    final AudioItem item;

    RadioDialogRunnable2(Radio132998 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio132998.clearTrackInfo(radio);
        // Here hideTrackInfo runs before the fields are refilled and the views updated.
        Radio132998.hideTrackInfo(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDetail = item.getDetail();
        Radio132998.updateTrackInfoViews(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
