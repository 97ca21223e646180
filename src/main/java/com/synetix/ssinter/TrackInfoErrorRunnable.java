/*
 * Fallback step in Radio133006's track info flow, run in place of a tag lookup result.
 */
package com.synetix.ssinter;

/**
 * Posted when the bundled file cannot be opened: opens dialog 2 from the item's own title and
 * description, with no lookup. Every other field is blanked so nothing from an earlier track
 * remains.
 */
final class TrackInfoErrorRunnable implements Runnable {
        final AudioItem item;
        final Radio133006 radio;

        TrackInfoErrorRunnable(Radio133006 owner, AudioItem audioItem) {
                radio = owner;
                item = audioItem;
        }

        public final void run() {
                // Dialog 3 and the lookup state are cleared first, so only dialog 2 remains open
                // afterwards.
                radio.removeDialog(3);
                radio.clearTrackInfoTask();
                radio.clearPendingTrackInfo();
                radio.trackInfoTitle = item.getTitle();
                radio.trackInfoArtist = "";
                radio.trackInfoAlbum = "";
                radio.trackInfoYear = "";
                radio.trackInfoShoutcast = "";
                radio.trackInfoDescription = item.getDescription();
                // All fields are set before prepareTrackInfo and showDialog(2), so the dialog is
                // built only from this item's values.
                radio.prepareTrackInfo();
                radio.showingTrackInfo = true;
                radio.showDialog(2);
        }
}
