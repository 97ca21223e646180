/*
 * Shows dialog 2 for one item on the Radio132996 screen without any lookup result. After dialog 3
 * and the task are removed, only the title and description come from the item. Artist, album, year
 * and shoutcast are blanked before the fields are prepared and showingTrackInfo is set.
 */
package com.synetix.ssinter;

final class RadioDialogRunnable implements Runnable {
    final Radio132996 radio;
    final AudioItem item;

    RadioDialogRunnable(Radio132996 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        // Here clearPendingTrackInfo runs before the fields are refilled and the views updated.
        radio.clearPendingTrackInfo();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.prepareTrackInfo();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
