/*
 * Copies the item's title and description and the lookup's artist, album and year into the
 * activity's track info fields. It then swaps dialog 3 for dialog 2 and marks the info as showing.
 */
package com.synetix.ssinter;

/**
 * Fills the track info fields from a tag lookup of a bundled or remote file and shows dialog 2 in
 * place of dialog 3.
 */
final class LocalMetadataCallback implements TrackInfoListener {
        final AudioItem item;
        final Radio133006 radio;

        LocalMetadataCallback(Radio133006 owner, AudioItem audioItem) {
                radio = owner;
                item = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo info) {
                // Dialog 3 is removed first, so it never stays open beneath dialog 2.
                radio.removeDialog(3);
                radio.clearTrackInfoTask();
                radio.trackInfoTitle = item.getTitle();
                // A null result still opens the dialog, with title and description only.
                radio.trackInfoArtist = info != null ? info.getArtist() : "";
                radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
                radio.trackInfoYear = info != null ? info.getYear() : "";
                // A track lookup has no stream status, so that text is cleared.
                radio.trackInfoShoutcast = "";
                radio.trackInfoDescription = item.getDescription();
                // Every field is assigned before prepareTrackInfo and showDialog(2) run, so both
                // see this lookup's values.
                radio.prepareTrackInfo();
                radio.showingTrackInfo = true;
                radio.clearPendingTrackInfo();
                radio.showDialog(2);
        }
}
