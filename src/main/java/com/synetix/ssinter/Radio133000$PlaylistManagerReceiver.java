/*
 * Applies the playlist manager's results to the activity. After a load or an expansion it takes
 * the manager's current playlist, forces repeat off, applies the activity's shuffle mode, hands
 * the playlist to the service and rebinds the list; a load also saves the playlist and refreshes
 * the now-playing display. A failed load falls back to an expansion, and a finished or failed
 * expansion hides the refresh progress. shouldSync is computed before radio.playlist is replaced,
 * so it compares the service's playlist with the old one.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for broadcasts from the playlist manager service
 */
public class Radio133000$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio133000 radio;

    public Radio133000$PlaylistManagerReceiver(Radio133000 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Sync only when the service has no playlist yet or is playing the activity's current
            // one; checked before the playlist is replaced below.
            boolean shouldSync = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();

            // A null result leaves the activity's playlist as it was.
            Playlist playlist = Radio133000_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                radio.applyPlaylistToService(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                // The loaded playlist is published again and saved back through the manager under
                // the same file name.
                radio.savePlaylist();
                if (shouldSync)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
                radio.updateNowPlaying();
                // A paused player's time blinks.
                if (radio.audioService != null && radio.isPlayingThisPlaylist() &&
                    radio.audioService.getState()
                        == PlayerState.Paused)
                {
                    radio.stopProgressUpdates();
                }
            }
        }
        else if ("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Nothing could be loaded, so the playlist is rebuilt from the resource arrays through
            // an expansion.
            radio.expandPlaylist();
        }
        else if ("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean shouldSync = radio.audioService != null &&
                    (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().isSameAs(radio.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();

            Playlist playlist = Radio133000_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(mode);
                radio.applyPlaylistToService(radio.playlist);
                radio.updateListAdapter(radio.getListView());
                if (shouldSync)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.syncPlaylist();
                }
            }

            // Runs even when no playlist came back, so the refresh spinner always ends with the
            // expansion.
            radio.hideProgressAction();
        }
        else if ("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.synetix.ssinter.Radio133000.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws on a status name it does not know; of all statuses only
                // ERROR_EXPANDING has an effect, hiding the progress.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch (status) {
                    case ERROR_EXPANDING:
                        radio.hideProgressAction();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
