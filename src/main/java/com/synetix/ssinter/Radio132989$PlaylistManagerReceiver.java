/*
 * Reacts to the playlist manager's broadcasts for Radio132989. A loaded or expanded playlist
 * replaces the activity's playlist, gets repeat mode OFF and the current playlist mode, is synced
 * to the playback service and shown in the list. A failed load starts an expansion, and an
 * expansion error hides the refresh progress. The new playlist is read from
 * Radio132989_PlaylistManager.getCurrentPlaylist, not from the intent, and SAVED broadcasts change
 * nothing.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132989$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio132989 activity;

    public Radio132989$PlaylistManagerReceiver(final Radio132989 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean updateService;
            // Decided against the activity's old playlist, before it is replaced below. The
            // service is updated only when it is bound and either has no playlist or holds one
            // isSameAs the old one, so a service playing some other playlist keeps it.
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateService = false;
            } else {
                updateService = true;
            }
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Radio132989_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen untouched.
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(RepeatMode.OFF);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                // Only the loaded path saves here, because expandPlaylist already asks the manager
                // to save after expanding.
                this.activity.savePlaylist();
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.updateNowPlaying();
                // A paused service on this playlist restarts blinkHelper, which
                // AudioServiceReceiver otherwise starts only on a Paused broadcast.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    if (this.activity.blinkHelper != null) {
                        this.activity.blinkHelper.start();
                    }
                }
            }
        } else if ("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved file, so the playlist is built and expanded from the resource arrays
            // instead; that result arrives as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if ("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService;
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist))) {
                updateService = false;
            } else {
                updateService = true;
            }
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist currentPlaylist = Radio132989_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                this.activity.playlist = currentPlaylist;
                this.activity.playlist.setRepeatMode(RepeatMode.OFF);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshListAdapter(this.activity.getListView());
                if (updateService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }
            // Runs even when no playlist was delivered, so the refresh progress started by
            // expandPlaylist always ends on this broadcast.
            this.activity.hideRefreshProgress();
        } else if (!"com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.synetix.ssinter.Radio132989.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String statusName = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // valueOf throws on a STATUS name that is not a PlaylistStatus constant. Only
                    // ERROR_EXPANDING clears the refresh progress; other error statuses leave it
                    // showing.
                    switch (PlaylistStatus.valueOf(statusName)) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
