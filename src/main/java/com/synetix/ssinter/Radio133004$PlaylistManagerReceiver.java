/*
 * Reacts to the playlist manager service's broadcasts for the Radio133004 screen it was built
 * with. A loaded or expanded playlist is read from Radio133004_PlaylistManager.getCurrentPlaylist,
 * given repeat mode OFF and the activity's playlist mode, passed to the audio service through
 * Radio133004.syncPlaylist and shown in the list. A failed load starts an expansion, and an
 * expansion error ends the refresh spinner. Saved notices cause no action.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio133004$PlaylistManagerReceiver extends BroadcastReceiver {

	final Radio133004 activity;

	public Radio133004$PlaylistManagerReceiver(Radio133004 radio)
	{
		super();
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String intentAction = intent.getAction();
        if ("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(intentAction))
        {
        	boolean updateService;
        	RepeatMode repeatMode;
        	Playlist playlist;
        	updateService = true;
            // && binds tighter than ||, so updateService stays true only when a service exists and
            // holds either no playlist or one that isSameAs the activity's playlist. The test runs
            // before activity.playlist is replaced, so it compares against the old list.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
                updateService = false;
            repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            playlist = Radio133004_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the screen and the service as they were.
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncPlaylist keeps the service's current track selected and may already install
                // the list; the branch below installs it again only when updateService holds.
                Radio133004.syncPlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                // Only the loaded branch sends a save here; expandPlaylist asks for
                // SAVE_AFTER_EXPANDING in its own request instead.
                activity.savePlaylist();
                if(updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateNowPlaying();
                // Restarts the progress timer when the service is paused on this very playlist, as
                // the Paused state broadcast does.
                if(activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused && activity.progressTimer != null)
                	activity.progressTimer.start();
            }
        } else
        if ("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(intentAction))
        {
        	// No saved playlist was usable, so an expansion from the resource arrays is requested.
        	activity.expandPlaylist();
        } else
        if ("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(intentAction))
        {
        	boolean updateService;
        	RepeatMode repeatMode;
        	updateService = true;
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().isSameAs(activity.playlist))
                updateService = false;
            repeatMode = RepeatMode.OFF;
            Playlist currentPlaylist;
            PlaylistMode playlistMode = activity.getPlaylistMode();
            currentPlaylist = Radio133004_PlaylistManager.getCurrentPlaylist();
            if(currentPlaylist != null)
            {
                activity.playlist = currentPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                Radio133004.syncPlaylist(activity, activity.playlist);
                activity.updateList(activity.getListView());
                if(updateService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when getCurrentPlaylist returned null.
            activity.hideRefreshing();
        } else
        if (!"com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(intentAction))
        {
            if ("com.synetix.ssinter.Radio133004.PlaylistManager.broadcast.ERROR".equals(intentAction))
            {
                String statusName = intent.getStringExtra("com.synetix.ssinter.PlaylistManager.extra.STATUS");
                if(statusName != null)
                {
                    // Enum.valueOf throws on a STATUS name that is no PlaylistStatus constant;
                    // only ERROR_EXPANDING has an effect, ending the spinner that expandPlaylist
                    // started.
                    switch(PlaylistStatus.valueOf(statusName))
                    {
                    case ERROR_EXPANDING:
                        activity.hideRefreshing();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
	}

}
