/*
 * Reacts to the playlist manager's broadcasts for the Radio132992 screen. After a load or an
 * expansion, it takes the playlist from the manager's static current playlist, applies the
 * preferred shuffle mode with repeat off, passes it to the audio service and binds it to the list.
 * A failed load starts an expansion instead. A saved notice changes nothing, and an expansion
 * error only hides the refresh spinner.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132992$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio132992 activity;

	public Radio132992$PlaylistManagerReceiver(Radio132992 newActivity) {
		super();
		activity = newActivity;
	}
	

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio132992 activity = this.activity;
		String action = intent.getAction();
		if ("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced. The service counts as serving this
			// screen when it has no playlist or its playlist matches the old one, and only then is
			// it switched to the new playlist as well.
			boolean isServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio132992_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylistWithService(activity.playlist);
				activity.bindListAdapter(activity.getListView());
				// Only the load branch writes the playlist back. The expand request already asks
				// the manager to save after expanding.
				activity.savePlaylist();
				if (isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.refreshPlaybackDisplay();
				if (activity.audioService != null) {
					// refreshPlaybackDisplay only sets the buttons and the time, so a paused
					// service also needs stopProgressDisplay to get its paused display.
					if (activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused)
						activity.stopProgressDisplay();
				}
			}
		} else if ("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if ("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio132992_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncPlaylistWithService(activity.playlist);
				activity.bindListAdapter(activity.getListView());		
				if (isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Runs whether or not a playlist came back, so the spinner stops after every expansion
			// notice.
			activity.hideRefreshProgress();
		} else if ("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.synetix.ssinter.Radio132992.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws IllegalArgumentException for an unknown status name;
				// ERROR_EXPANDING is the only status that has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
