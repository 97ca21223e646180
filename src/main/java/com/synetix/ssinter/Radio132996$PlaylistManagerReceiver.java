/*
 * Reacts to the playlist manager's broadcasts for the radio activity. After a load or an expand it
 * takes the manager's current playlist, forces repeat off, applies the stored order, reconciles it
 * with the audio service and redraws the list. A failed load starts an expansion instead, and an
 * expansion error only hides the refresh spinner. A successful load also asks the manager to save
 * the playlist again and refreshes the playback controls.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132996$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio132996 activity;

    public Radio132996$PlaylistManagerReceiver(Radio132996 radio) {
        super();
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True when the service holds no playlist or holds this same one, so it may be given
            // the new one. It is computed before activity.playlist is replaced, so it compares
            // against the old playlist.
            boolean serviceLoaded = false;
            if (activity.audioService != null) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                if ((audioPlaylist == null) || (audioPlaylist.isSameAs(activity.playlist))) {
                    serviceLoaded = true;
                }
            }
            // Repeat is always reset to OFF on load, whatever mode was stored before.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistOrder = activity.getPlaylistOrder();
            // The manager keeps its result in a static current playlist. A null result leaves the
            // activity's playlist and the list untouched.
            Playlist localPlaylist = Radio132996_PlaylistManager.getCurrentPlaylist();
            if (localPlaylist != null) {
                activity.playlist = localPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistOrder);
                Radio132996.syncPlaylistWithService(activity, activity.playlist);
                activity.refreshListView(activity.getListView());
                activity.savePlaylist();
                if (serviceLoaded) {
                    // Only a service that was free or already on this playlist is handed the new
                    // one; a service playing some other playlist keeps it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.refreshPlaybackUi();
                // When the service is paused on this playlist, the elapsed time blinks again, as
                // it would after a Paused state broadcast.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Radio132996.startTimeBlink(activity);
                }
            }
        } else if ("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so it is rebuilt from the resource arrays; the
            // outcome arrives as PLAYLIST_EXPANDED or as an ERROR status.
            activity.expandPlaylist();
        } else if ("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // The same test as after a load, taken before the playlist is replaced.
            boolean serviceLoaded = false;
            if (activity.audioService != null) {
                Playlist audioPlaylist = activity.audioService.getPlaylist();
                if ((audioPlaylist == null) || (audioPlaylist.isSameAs(activity.playlist))) {
                    serviceLoaded = true;
                }
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistOrder = activity.getPlaylistOrder();
            Playlist localPlaylist = Radio132996_PlaylistManager.getCurrentPlaylist();
            if (localPlaylist != null) {
                activity.playlist = localPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistOrder);
                Radio132996.syncPlaylistWithService(activity, activity.playlist);
                activity.refreshListView(activity.getListView());
                if (serviceLoaded) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager had no playlist to hand over.
            activity.hideRefreshSpinner();
        } else if ("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // No action.
        } else if ("com.synetix.ssinter.Radio132996.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // STATUS must be a PlaylistStatus constant name. Only ERROR_EXPANDING needs
                // handling, because it ends the spinner that expandPlaylist started.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshSpinner();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
