package com.synetix.ssinter;

/**
 * Shows dialog 2 with only the item's title and description; every other field is cleared.
 */
final class TrackInfoResetRunnable133002 implements Runnable
{
	final Radio133002 radio;
	final AudioItem item;

	TrackInfoResetRunnable133002(Radio133002 parent, AudioItem audioItem)
	{
		this.radio = parent;
		this.item = audioItem;
	}


	@Override
	public final void run()
	{
		this.radio.removeDialog(3);

		this.radio.clearTrackInfoTask();
		// The pending item is dropped before the fields are set, unlike in the callbacks.
		this.radio.clearPendingTrackInfo();

		this.radio.trackInfoTitle = this.item.getTitle();
		this.radio.trackInfoArtist = "";
		this.radio.trackInfoAlbum = "";
		this.radio.trackInfoYear = "";
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.prepareTrackInfo();
		this.radio.showingTrackInfo = true;
		this.radio.showDialog(2);
	}
}
