/*
 * Applies the playlist manager's results to the owning Radio133006 screen. A loaded or expanded
 * playlist is taken from the manager's static current-playlist slot, given repeat mode OFF and the
 * activity's playlist mode, handed to the audio service and shown in the list. A failed load falls
 * back to expanding the playlist from resources, and an expansion's end, or an ERROR_EXPANDING
 * error, hides the refresh spinner. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133006$PlaylistManagerReceiver extends BroadcastReceiver {

	// Construction
	
	final Radio133006 activity;
	
	public Radio133006$PlaylistManagerReceiver(Radio133006 activity) {
		this.activity = activity;
	}
	
	// BroadcastReceiver methods
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced: true when the service has no playlist
			// or is on the one this screen held, so a service playing another playlist is not
			// switched over.
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The result travels through the manager's static current playlist, not the intent;
			// null there means nothing is applied.
			Playlist loadedPlaylist = Radio133006_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// syncServicePlaylist may leave the service alone when it plays a different
				// playlist; the updateService step below then hands the list over only in the
				// no-playlist and same-playlist cases.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				// A load is written back through savePlaylist; the EXPANDED branch does not save,
				// because expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateNowPlaying();
				// A service paused on this playlist restarts the ticker, as the Paused state
				// broadcast would.
				if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlayerState.Paused) {
						if (activity.progressTicker != null) activity.progressTicker.start();
					}
				}
			}
		} else if ("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A playlist that could not be loaded is rebuilt from the resource arrays instead.
			activity.expandPlaylist();
		} else if ("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio133006_PlaylistManager.getCurrentPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			
			// Hidden even when no playlist came back, so the spinner does not stay up.
			activity.hideRefreshProgress();
		} else if ("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved
		} else if ("com.synetix.ssinter.Radio133006.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws for a name that is not a PlaylistStatus constant; only
				// ERROR_EXPANDING is acted on and other statuses are ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
				}
			}
		}
	}

}
