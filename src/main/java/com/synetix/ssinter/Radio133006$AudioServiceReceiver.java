/*
 * Turns playback broadcasts from the audio service into updates of the owning Radio133006 screen.
 * State changes drive the play and pause buttons, the seek bar, the time label and the progress
 * ticker; position broadcasts move the seek bar and the time label; text and error broadcasts
 * replace the track title. Every broadcast is dropped unless the activity's playlist is the one
 * the service is playing, so a service busy with another playlist leaves this screen alone. The
 * receiver reads and writes the activity's package-visible fields and helpers directly, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio133006$AudioServiceReceiver extends BroadcastReceiver {
	
	// Construction
	
	final Radio133006 activity;
	
	/**
	 * One receiver serves one activity instance, held in a final field.
	 */
	public Radio133006$AudioServiceReceiver(Radio133006 activity) {
		this.activity = activity;
	}

	// BroadcastReceiver methods
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingThisPlaylist is false while the service is unbound or the activity has no
		// playlist, so broadcasts arriving then are lost rather than queued.
		if (activity.isPlayingThisPlaylist()) {
			if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
				int playerType = intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
				// Enum valueOf throws if the STATE extra is missing or names no PlayerState
				// constant, so senders must put a valid constant name in it.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
					// A new track is loading: its title is shown, pause replaces play, and the
					// seek bar and time label go back to zero.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// The ticker is started only in the Paused case, so every other state
						// stops it and makes the time label visible again.
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						break;
					case Playing:
						// updateNowPlaying reads title and position from the service itself and,
						// while it plays, schedules the one-second progress update.
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						// Passing false brings the play button back and hides pause.
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null) activity.progressTicker.start();
						break;
					case Stopped:
						// seekBar is null after onStop, so it is looked up again before the reset.
						if (activity.seekBar == null) activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						if (activity.seekBar != null) activity.seekBar.setProgress(0);
						activity.setTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if (activity.progressTicker != null && activity.currentTimeView != null) {
							activity.progressTicker.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						// The title is blanked only when it is not already the no-track text, so a
						// no-track message survives a later stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
				}
				// Each state change ends by redrawing the list rows from the adapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action)) {
				// The seek bar and the time text take the same raw SEEK_POSITION value; without a
				// seek bar only the label changes, and a missing extra reads as 0.
				if (activity.seekBar != null) {
					int curPos = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(curPos);
					activity.setTimeText(TimeFormatter.format(curPos));
				} else {
					int curPos = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(curPos));
				}
			} else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track string; otherwise, while the
				// service is stopped and a real title is still shown, the new text is replaced by
				// an empty one, matching the Stopped case.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes are reflected through the state and text broadcasts
			} else if ("com.synetix.ssinter.broadcast.ERROR".equals(action)) {
				String errorText = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title as it is.
				if (errorText != null) {
					activity.setTrackTitle(errorText);
				}
			}
		}
	}

}
