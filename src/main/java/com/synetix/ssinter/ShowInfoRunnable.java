/*
 * Shows the track info dialog without any lookup result: it closes dialog 3, drops the task and
 * pending request, keeps only the item title and description, blanks the other fields, then
 * prepares and shows dialog 2.
 */
package com.synetix.ssinter;

// Dialog with no info
final class ShowInfoRunnable implements Runnable {
	final Radio132995 radio;
	final AudioItem item;
	
	ShowInfoRunnable(Radio132995 radioObj, AudioItem audioItem) {
		radio = radioObj;
		item = audioItem;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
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
		radio.showDialog(2);
	}
}
