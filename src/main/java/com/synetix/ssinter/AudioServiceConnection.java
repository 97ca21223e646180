/*
 * Connects a Radio132992 view to the audio service, storing the service on the view and setting
 * its connected flag, while disconnecting only clears that flag. On connect it refreshes the
 * playback display, reconciles the view's playlist with the service's, and then plays any
 * selection left pending before binding.
 */
package com.synetix.ssinter;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection
  implements ServiceConnection
{
  AudioServiceConnection(Radio132992 parent)
  {
    radio = parent;
  }
  final Radio132992 radio;
  
  /**
   * Takes over the bound audio service and brings its playlist
   * in line with the playlist of this view.
   */
  
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // Assumes the binder is a ServiceBinder; any other binder type throws ClassCastException here.
    radio.audioService = (AudioService)((ServiceBinder)service).getService();
    radio.serviceConnected = true;
    

    radio.refreshPlaybackDisplay();
    // show the paused state if the service has paused this playlist
    
    if ((radio.audioService != null) && (radio.isPlayingThisPlaylist())
            && (radio.audioService.getState() == PlayerState.Paused))
    {
      radio.stopProgressDisplay();
    }
    
    if (radio.playlist != null && radio.audioService != null)
    {
      Playlist audioPlaylist = radio.audioService.getPlaylist();
      if (audioPlaylist != null && audioPlaylist.size() != 0)
      {
        if (radio.playlist.isSameAs(audioPlaylist))
        {
          // When both playlists match, the view takes the service's own instance, so the view, the
          // service and the adapter share one object.
          radio.playlist = audioPlaylist;
          radio.audioService.syncPlaylist();
          radio.audioService
              .setClientTag(radio.getThemeProvider());
          PlaylistAdapter playlistAdapter = (PlaylistAdapter) radio
                  .getListAdapter();
          if (playlistAdapter != null)
          {
            playlistAdapter.setPlaylist(audioPlaylist);
          }
        }
      }
      else
      {
        // An absent or empty service playlist is filled from this view's playlist.
        radio.audioService.setPlaylist(radio.playlist);
        radio.audioService.syncPlaylist();
        radio.audioService
            .setClientTag(radio.getThemeProvider());
      }
      if (radio.pendingSelection)
      {
        radio.playPendingSelection();
        radio.clearPendingSelection();
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // Only the flag is cleared; audioService keeps its last reference.
    radio.serviceConnected = false;
  }
}
