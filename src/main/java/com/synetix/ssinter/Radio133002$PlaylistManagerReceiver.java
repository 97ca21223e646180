/*
 * Applies the playlist manager's broadcasts to the activity. LOADED and EXPANDED both install the
 * manager's current playlist with repeat forced OFF and the stored shuffle mode, pass it to the
 * service and redraw the list. LOADED also saves the list and refreshes the now-playing display,
 * while EXPANDED hides the refresh progress. NOT_LOADED starts an expansion from resources, and an
 * ERROR whose status is ERROR_EXPANDING hides the progress.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133002$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio133002 activity;

	public Radio133002$PlaylistManagerReceiver(Radio133002 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one. The service takes the new list only if it had none or was playing
			// the old list.
			final boolean updateService = ((activity.audioService != null)
				&& 
					((activity.audioService.getPlaylist() == null) || 
					(activity.audioService.getPlaylist().isSameAs(activity.playlist) == true)));
			// Repeat goes back to OFF on every load, whatever REPEAT_MODE holds in preferences.
			RepeatMode mode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newlist = Radio133002_PlaylistManager.getCurrentPlaylist();
			// If the manager holds no current playlist, nothing here changes.
			if (newlist != null) {
				activity.playlist = newlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				activity.savePlaylist();
				if (updateService == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateNowPlaying();
				if (activity.audioService != null) {
					// Paused playback on this playlist restarts the blink here, as the Paused
					// state broadcast does.
					if ((activity.isPlayingThisPlaylist() == true) && (activity.audioService.getState() == PlayerState.Paused)) {
						// Paused on this playlist: the time blinks.
						if (activity.playerUpdater != null) {
							activity.playerUpdater.start();
						}
					}
				}
			}
		} else if ("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Playlist was not loaded, so build it from the resources
			activity.expandPlaylist();
		} else if ("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			final boolean updateService = ((activity.audioService != null)
				&& 
					((activity.audioService.getPlaylist() == null) ||
					(activity.audioService.getPlaylist().isSameAs(activity.playlist) == true)));
			RepeatMode mode = RepeatMode.OFF;
			final PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist newlist = Radio133002_PlaylistManager.getCurrentPlaylist();
			if (newlist != null) {
				activity.playlist = newlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListView(activity.getListView());
				if (updateService == true) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Runs whether or not a playlist came back, so an EXPANDED reply always clears the
			// progress.
			activity.hideProgress();
		} else if ("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do
		} else if ("com.synetix.ssinter.Radio133002.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf throws on a status name that is not a PlaylistStatus constant. A missing
				// name is skipped by the null check.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch (status) {
					case ERROR_EXPANDING:
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}

}
