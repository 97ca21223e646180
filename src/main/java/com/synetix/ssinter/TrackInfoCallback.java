/*
 * Handles a track info lookup for one Radio132995 item: it closes dialog 3, drops the task, fills
 * the radio's trackInfo fields from the item and the result, then prepares the data, marks the
 * dialog as showing, clears the pending request and shows dialog 2.
 */
package com.synetix.ssinter;

/* Callback from listener for getting track info
*/
final class TrackInfoCallback implements TrackInfoListener {
	final Radio132995 radio;
	final AudioItem item;
	
	TrackInfoCallback(Radio132995 radioObj, AudioItem audioItem) {
		radio = radioObj;
		item = audioItem;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo trackInfo) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		
		radio.trackInfoTitle = item.getTitle();
		
		// A null result leaves artist, album and year blank; the title and description still come
		// from the item.
		if(trackInfo != null) {
			radio.trackInfoArtist = trackInfo.getArtist();
			radio.trackInfoAlbum = trackInfo.getAlbum();
			radio.trackInfoYear = trackInfo.getYear();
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
