/*
 * Reacts to the playlist manager service's broadcasts for the Radio132995 screen. A loaded or
 * expanded playlist is taken from the manager's static holder and given the current shuffle mode
 * and repeat OFF. It is then synced with the audio service and shown in the list. A load that
 * found nothing triggers an expansion from resources, and an expansion error only hides the
 * progress indicator. Only the loaded case also saves the playlist and refreshes the now-playing
 * display.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio132995$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio132995 activity;

    public Radio132995$PlaylistManagerReceiver(Radio132995 a)
    {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if ("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the old one. The new playlist is handed over only when the service had none or
            // was already on this playlist.
            boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            // Repeat is reset to OFF on every load, whatever the saved playlist held.
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // A null result changes nothing, and the old playlist stays in place.
            Playlist loadedPlaylist = Radio132995_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // syncPlaylist carries the service's current track and player state into the new
                // playlist before the list adapter is rebuilt around it.
                Radio132995.syncPlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());

                // save the playlist
                activity.savePlaylist();

                // hand the playlist to the service
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.refreshNowPlaying();

                // restart blinking the time display when paused
                if (activity.audioService != null && activity.isPlaylistActive() && activity.audioService.getState() == PlayerState.Paused)
                {
                    // isPlaylistActive is checked against the new playlist, so blinking restarts
                    // only when the service is paused on it.
                    if (activity.progressHelper != null)
                        activity.progressHelper.start();
                }
            }
        }
        else if ("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // expand the static playlist
            activity.expandPlaylist();
        }
        else if ("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean updateService = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist expandedPlaylist = Radio132995_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                Radio132995.syncPlaylist(activity, activity.playlist);
                activity.updateListAdapter(activity.getListView());

                // hand the playlist to the service
                if (updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            
            // The progress indicator is hidden even when no expanded playlist came back.
            activity.hideProgressAction();
        }
        else if ("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
        }
        else if ("com.synetix.ssinter.Radio132995.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String resultVal = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
            if (resultVal != null)
            {
                // STATUS must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING is acted on, by hiding the indicator that expandPlaylist showed.
                PlaylistStatus result = PlaylistStatus.valueOf(resultVal);
                switch (result)
                {
                    case ERROR_EXPANDING:
                        activity.hideProgressAction();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
