/*
 * Handles a track-info lookup result for one item on a Radio132989 view: it closes dialog 3, drops
 * the finished task, fills the dialog fields and shows dialog 2. A null result leaves artist,
 * album and year empty. The Shoutcast text is always cleared, and title and description always
 * come from the item.
 */
package com.synetix.ssinter;

/**
	*	This class will construct the TrackInfo-Dialog for the 
	*	selected audio item
	* 
 */
final class ShowTrackInfoCallback
  implements TrackInfoListener
{

  //	construtor for the event callback listener

  ShowTrackInfoCallback(Radio132989 parent, AudioItem audioItem)
  {
    radio = parent;
    item = audioItem;
  }
  final Radio132989 radio;
  final AudioItem item;
  @Override
  public final void onTrackInfo(TrackInfo info)
  {
    radio.removeDialog(3);

    radio.clearTrackInfoTask();
    radio.trackInfoTitle = item.getTitle();
    if (info != null)
    {
      radio.trackInfoArtist = info.getArtist();
      radio.trackInfoAlbum = info.getAlbum();
      radio.trackInfoYear = info.getYear();
    }
    else
    {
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
