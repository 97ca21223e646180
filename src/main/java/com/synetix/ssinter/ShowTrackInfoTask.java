package com.synetix.ssinter;

/*
 * This class will construct the TrackInfo-Dialog for the 
 * selected audio item without any additional track details
*/

final class ShowTrackInfoTask implements Runnable {
  ShowTrackInfoTask(Radio132989 parent, AudioItem audioItem)
  {
    this.radio = parent;
    this.item = audioItem;
  }
  final Radio132989 radio;
  final AudioItem item;

  public final void run()
  {
    radio.removeDialog(3);
    radio.clearTrackInfoTask();
    // Runs before the fields are set, unlike in ShowTrackInfoCallback.
    radio.clearPendingTrackInfo();
    radio.trackInfoTitle = this.item.getTitle();
    // No details are fetched, so these are blanked to drop the previous item's values.
    radio.trackInfoArtist = "";
    radio.trackInfoAlbum = "";
    radio.trackInfoYear = "";
    radio.trackInfoShoutcast = "";
    radio.trackInfoDescription = this.item.getDescription();
    radio.prepareTrackInfo();
    radio.showingTrackInfo = true;
    radio.showDialog(2);
  }
}
