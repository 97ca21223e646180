/*
 * Connects the Radio132998 screen to the playback service. On connect it stores the service, sets
 * serviceBound and refreshes the now-playing display, and it restarts the time blink when the
 * player is paused on this screen's playlist. It then reconciles playlists: an empty service takes
 * the screen's list, while a matching one is adopted by the screen and its adapter. Any pending
 * selection is played and cleared afterwards. On disconnect only serviceBound is cleared.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioPlaybackConnection implements ServiceConnection {
    final Radio132998 radio;

    RadioPlaybackConnection(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((ServiceBinder) service).getService();
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // A paused player on this screen's playlist gets the blinking time display again.
        if (radio.audioService != null && radio.isPlaylistActive() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startTimeBlink();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist activePlaylist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the screen's list. A different
            // non-empty list is left as it is, and the screen keeps its own.
            if (activePlaylist == null || activePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.syncPlaylist();
                radio.audioService.setClientTag(Radio132998.getThemeHelper());
            } else if (radio.playlist.isSameAs(activePlaylist)) {
                // When both lists match, the screen and its adapter switch to the service's
                // instance, so all three share one object.
                radio.playlist = activePlaylist;
                radio.audioService.syncPlaylist();
                radio.audioService.setClientTag(Radio132998.getThemeHelper());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(activePlaylist);
                }
            }

            // The pending selection is played only after the playlist step, and only when both the
            // screen playlist and the service exist.
            if (radio.pendingSelection) {
                Radio132998.playPendingSelection(radio);
                Radio132998.clearPendingSelection(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its last reference here; only the flag changes.
        radio.serviceBound = false;
    }
}
