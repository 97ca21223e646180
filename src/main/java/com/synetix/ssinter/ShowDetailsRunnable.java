package com.synetix.ssinter;

final class ShowDetailsRunnable implements Runnable {
        final AudioItem item;
        final Radio133004 radio;


        ShowDetailsRunnable( Radio133004 owner, AudioItem audioItem ) {

                radio = owner;
                item = audioItem;
        }

        /**
         * Opens dialog 2 from the item's own title and description, with no lookup. Every other
         * field is blanked so nothing from an earlier track remains.
         */
        public final void run() {

                radio.removeDialog( 3 );
                radio.clearTrackInfoTask();
                radio.clearPendingTrackInfo();

                radio.trackInfoTitle = item.getTitle();

                radio.trackInfoArtist = "";
                radio.trackInfoAlbum = "";
                radio.trackInfoYear = "";
                radio.trackInfoShoutcast = "";
                radio.trackInfoDescription = item.getDescription();
                radio.prepareTrackInfo();

                radio.showingTrackInfo = true;
                radio.showDialog( 2 );
        }

}
