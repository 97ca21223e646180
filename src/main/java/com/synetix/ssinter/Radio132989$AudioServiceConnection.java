/*
 * Binding callback for Radio132989. On connect it stores the AudioService, marks it bound,
 * refreshes the now-playing display, restarts the blink for a paused playlist, and then reconciles
 * playlists. A non-empty service playlist that isSameAs the screen's replaces the screen's
 * instance and the adapter's data. An empty or missing one is replaced by the screen's playlist.
 * Any other non-empty playlist is left untouched.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes over the bound AudioService for Radio132989 and brings its playlist in line with the
 * screen's: a service on the same playlist lends its instance, a service without one gets the
 * screen's.
 */
final class Radio132989$AudioServiceConnection implements ServiceConnection {
    final Radio132989 radio;

    Radio132989$AudioServiceConnection(Radio132989 parent) {
        this.radio = parent;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.isServiceBound = true;
        radio.updateNowPlaying();
        // A service paused on this playlist: the time blinks.
        if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlayerState.Paused && radio.blinkHelper != null) {
            radio.blinkHelper.start();
        }
        if (radio.playlist != null) {
            Playlist audioPlaylist = radio.audioService.getPlaylist();
            if (audioPlaylist != null && audioPlaylist.size() != 0) {
                if (radio.playlist.isSameAs(audioPlaylist)) {
                    // Taking the service's instance makes the screen and the service share one
                    // Playlist object, so a change made through either shows in both.
                    radio.playlist = audioPlaylist;
                    radio.audioService.syncPlaylist();
                    radio.audioService.setClientTag(radio.getThemeHelper());
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(audioPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setClientTag(radio.getThemeHelper());
            }
            // The autostart waiting for the service runs now that the playlists are in line.
            if (radio.needsPlaylistSync) {
                // This sits inside the playlist null check, so a screen without a playlist never
                // runs the waiting autostart here.
                radio.refreshListAdapter(radio.getListView());
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag changes; audioService keeps its last reference.
        radio.isServiceBound = false;
    }
}
