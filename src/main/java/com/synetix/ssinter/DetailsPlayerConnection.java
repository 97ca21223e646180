/*
 * Service connection for Radio133006's player. On connect it stores the service and refreshes now
 * playing. It starts the progress ticker if this playlist is paused. It then reconciles playlists:
 * it adopts the service's copy when it is the same list, or hands ours over when the service has
 * none. Finally it plays any track left pending until the sync.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class DetailsPlayerConnection implements ServiceConnection {
        final Radio133006 radio;

        DetailsPlayerConnection(Radio133006 owner) {

                super();
                this.radio = owner;
        }

        public final void onServiceConnected(ComponentName name, IBinder binder) {

                this.radio.audioService = (AudioService)((ServiceBinder)binder).getService();
                this.radio.serviceBound = true;
                // Runs before the checks below, so the now-playing display is refreshed as soon as
                // the service is reached.
                this.radio.updateNowPlaying();
                // The ticker is started only when the player holds this playlist and is in the
                // Paused state.
                if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlayerState.Paused) {
                        this.radio.progressTicker.start();
                }
                if (this.radio.playlist != null && this.radio.audioService != null) {
                        Playlist list = this.radio.audioService.getPlaylist();
                        // If the service already holds a non-empty list, ours is replaced only
                        // when it is the same list; a different list is left untouched. A null or
                        // empty service list gets ours.
                        if (list != null && list.size() != 0) {
                                if (this.radio.playlist.isSameAs(list)) {
                                        // The local reference switches to the service's instance,
                                        // so both sides then share one Playlist object.
                                        this.radio.playlist = list;
                                        this.radio.audioService.syncPlaylist();
                                        this.radio.audioService.setClientTag(Radio133006.getThemeHelper());
                                        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.radio.getListAdapter();
                                        if (playlistAdapter != null) {
                                                playlistAdapter.setPlaylist(list);
                                        }
                                }
                        } else {
                                this.radio.audioService.setPlaylist(this.radio.playlist);
                                this.radio.audioService.syncPlaylist();
                                this.radio.audioService.setClientTag(Radio133006.getThemeHelper());
                        }
                        // Runs after either branch above, including when the service kept a
                        // different list; the flag is cleared after the play call.
                        if (this.radio.playlistSyncPending) {
                                this.radio.playPendingTrack();
                                this.radio.playlistSyncPending = false;
                        }
                }
        }

        public final void onServiceDisconnected(ComponentName name) {
                // Only the flag is cleared; audioService still refers to the old service.
                this.radio.serviceBound = false;
        }
}
