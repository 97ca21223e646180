/*
 * Applies the playlist manager's results to the radio activity. A loaded or expanded playlist
 * replaces the activity's playlist with repeat forced off and the mode from getPlaylistMode, is
 * synced into the playback service and shown in the list. A failed load falls back to an
 * expansion, and the end or failure of an expansion hides the refresh spinner. The playlist itself
 * comes through the manager's static current-playlist slot, not through the intent.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132998$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio132998 radio;

    public Radio132998$PlaylistManagerReceiver(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean updateService = true;
            // Decided before the playlist is replaced: the service is re-pointed only when it
            // exists and holds either no playlist or one that isSameAs the activity's old one, so
            // playback of some other playlist is not taken over.
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            // A null current playlist skips all of the updates; only this LOADED path also saves
            // the result and refreshes the now-playing display.
            Playlist playlist = Radio132998_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                this.radio.playlist = playlist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.refreshListAdapter(this.radio.getListView());
                this.radio.savePlaylist();
                if (updateService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.syncPlaylist();
                }
                this.radio.updateNowPlaying();
                // If the service is paused on this playlist, the time starts blinking again, as
                // the Paused broadcast would do.
                if (this.radio.audioService != null && this.radio.isPlaylistActive() && this.radio.audioService.getState() == PlayerState.Paused) {
                    this.radio.startTimeBlink();
                }
            }
        } else if ("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When nothing could be loaded, the playlist is rebuilt from resources by an expansion
            // request, whose result returns here as PLAYLIST_EXPANDED.
            this.radio.expandPlaylist();
        } else if ("com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean updateService = true;
            if (this.radio.audioService == null || this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameAs(this.radio.playlist)) {
                updateService = false;
            }
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = this.radio.getPlaylistMode();
            Playlist expandedPlaylist = Radio132998_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null) {
                this.radio.playlist = expandedPlaylist;
                this.radio.playlist.setRepeatMode(repeatMode);
                this.radio.playlist.setPlaylistMode(playlistMode);
                this.radio.syncServicePlaylist(this.radio.playlist);
                this.radio.refreshListAdapter(this.radio.getListView());
                if (updateService) {
                    this.radio.audioService.setPlaylist(this.radio.playlist);
                    this.radio.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when no playlist came back.
            this.radio.hideRefreshProgress();
        } else if (!"com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.synetix.ssinter.Radio132998.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws for a status name that is not a PlaylistStatus constant; only
                // ERROR_EXPANDING has an effect, while other errors and PLAYLIST_SAVED do nothing.
                switch (PlaylistStatus.valueOf(status)) {
                    case ERROR_EXPANDING:
                        this.radio.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
