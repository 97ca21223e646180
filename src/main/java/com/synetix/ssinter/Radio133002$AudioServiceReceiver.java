/*
 * Keeps the activity's player controls in step with the audio service's broadcasts, but acts only
 * while the bound service is on this activity's playlist; otherwise every broadcast is dropped. A
 * state change sets the title, the play/pause buttons, the blink and the time text for each
 * PlayerState, and then redraws the list rows. Position broadcasts move the seek bar and the time
 * text. Text-change and error broadcasts replace the title through setTrackTitle.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio133002$AudioServiceReceiver extends BroadcastReceiver {

	final Radio133002 activity;

	/**
	 * The activity registers it in onStart and unregisters it in onStop, so it fires only while
	 * the activity is started.
	 */
	public Radio133002$AudioServiceReceiver(Radio133002 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Radio133002 activity = this.activity;
		// Needs both audioService and playlist set and the same list, so a broadcast that arrives
		// before binding completes is ignored.
		boolean isPlayingThisPlaylist = activity.isPlayingThisPlaylist();
		if (isPlayingThisPlaylist == true) {
			if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
				intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState constant
				// name, so the sender must use those exact names.
				PlayerState state = PlayerState.valueOf(stateName);
				switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						// Every state except Paused stops the blink and leaves the time view
						// visible.
						if ((activity.playerUpdater != null) && (activity.timeCurrentView != null)) {
							activity.playerUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Stopped:
						// onStop clears seekBar, so a Stopped broadcast looks the view up again
						// before zeroing it.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						if ((activity.playerUpdater != null) && (activity.timeCurrentView != null)) {
							activity.playerUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						if (activity.statusText != null) {
							// The title is blanked unless it already shows the no_track text,
							// which is kept.
							if (activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
								activity.setTrackTitle("");
							}
						}
						break;
					case Playing:
						activity.updateNowPlaying();
						activity.updatePlayPauseButtons(true);
						if ((activity.playerUpdater != null) && (activity.timeCurrentView != null)) {
							activity.playerUpdater.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// The time blinks only while paused.
						if (activity.playerUpdater != null) {
							activity.playerUpdater.start();
						}
						break;
					default:
						break;
				}
				// Also runs for states the switch ignores, so the rows redraw their play state
				// after any state change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes no_track. Non-empty text that arrives while the
				// service is Stopped becomes "", unless the title already reads no_track; in that
				// case the new text is shown.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null) {
							if (activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
								nowPlaying = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.synetix.ssinter.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
