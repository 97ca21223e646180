/*
 * Handles track info received for one AudioItem. It closes dialog 3 and drops the running task. It
 * fills artist, album and year from the data, or blanks them when the data is null, then prepares
 * and shows dialog 2.
 */
package com.synetix.ssinter;

final class TrackInfoCallback133002 implements TrackInfoListener
{
	final Radio133002 radio;
	final AudioItem item;

	TrackInfoCallback133002(Radio133002 parent, AudioItem audioItem)
	{
		this.radio = parent;
		this.item = audioItem;
	}

	@Override
	public final void onTrackInfo(TrackInfo data)
	{
		this.radio.removeDialog(3);

		this.radio.clearTrackInfoTask();

		this.radio.trackInfoTitle = this.item.getTitle();
		if (data != null)
		{
			this.radio.trackInfoArtist = data.getArtist();
			this.radio.trackInfoAlbum = data.getAlbum();
			this.radio.trackInfoYear = data.getYear();
		}
		else
		{
			this.radio.trackInfoArtist = "";
			this.radio.trackInfoAlbum = "";
			this.radio.trackInfoYear = "";
		}
		// Track info carries no stream stats, so this field is always empty on this path.
		this.radio.trackInfoShoutcast = "";
		this.radio.trackInfoDescription = this.item.getDescription();

		this.radio.prepareTrackInfo();
		this.radio.showingTrackInfo = true;
		this.radio.clearPendingTrackInfo();
		this.radio.showDialog(2);
	}
}
