/*
 * Turns the audio service's broadcasts into updates on the owning Radio132992 screen, but only
 * while the service holds the activity's playlist. The activity registers it in onStart for the
 * state, now-playing text, position, track and error actions, and unregisters it in onStop, so it
 * only runs between those two calls. A state change adjusts the title, seek bar, time text and
 * play/pause buttons, then tells the list adapter to redraw. Position, text and error broadcasts
 * touch only the seek bar, the time text or the title.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132992$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Set once in the constructor and dereferenced in onReceive without a null check, so the
	 * receiver must be built with a live activity.
	 */
	final Radio132992 activity;

	public Radio132992$AudioServiceReceiver(Radio132992 newActivity) {
		super();
		activity = newActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio132992 activity = this.activity;
		String action = intent.getAction(); 
		// Broadcasts that arrive while the service holds some other playlist are ignored, so
		// another screen's playback never overwrites this screen's title, time or buttons.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
				intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException when the state extra is missing.
				PlayerState audioServiceState = PlayerState.valueOf(stateString);
				switch (audioServiceState) {
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					activity.startProgressDisplay();
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setTimeText("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.startProgressDisplay();
					// A stop blanks the title unless it already shows the no_track placeholder, so
					// the placeholder stays after a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					activity.refreshPlaybackDisplay();
					activity.updatePlayPauseButtons(true);
					activity.startProgressDisplay();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.stopProgressDisplay();
					break;
				default:
					break;
				}
				// The cast assumes the list adapter is a BaseAdapter; the notify lets each row
				// redraw for the new player state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			} else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackText = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no_track placeholder. Otherwise, while the
				// service is stopped and the title is not the placeholder, the text is blanked so
				// a stopped player shows no stale track name.
				if (trackText == null || trackText.length() == 0) {
					trackText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
					 && activity.audioService.getState() == PlayerState.Stopped
					 && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackText = "";
				}
				activity.setTrackTitle(trackText);
			} else if (!"com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action)
					&& "com.synetix.ssinter.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
        }
    }
}
