package com.synetix.ssinter;

final class ShowDetailsRunnable implements Runnable {
        final AudioItem item;
        final Radio133004 radio;


        ShowDetailsRunnable( Radio133004 owner, AudioItem audioItem ) {

                radio = owner;
                item = audioItem;
        }

        /**
         * Opens dialog 2 from the item's own title and art, with no lookup. Every other field is
         * blanked so nothing from an earlier track remains.
         */
        public final void run() {

                radio.removeDialog( 3 );
                Radio133004.access$4200( radio );
                Radio133004.access$5000( radio );

                radio.trackInfoTitle = item.getTitle();

                radio.trackInfoArtist = "";
                radio.trackInfoAlbum = "";
                radio.trackInfoYear = "";
                radio.trackInfoShoutcast = "";
                radio.trackInfoArt = item.getArt();
                Radio133004.access$4600( radio );

                radio.showingTrackInfo = true;
                radio.showDialog( 2 );
        }

}
