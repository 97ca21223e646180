/*
 * Mirrors audio service broadcasts onto the Radio133004 screen it was built with, reading and
 * writing that activity's package-private fields directly. Every broadcast is dropped unless the
 * service holds the activity's own playlist. State changes drive the play/pause buttons, the seek
 * bar, the elapsed-time text and the progress timer, and then redraw the list. Position changes
 * move the seek bar and the time. Now-playing text and error broadcasts rewrite the track title.
 * Radio133004.onStart registers it for these five actions and onStop unregisters it.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio133004$AudioServiceReceiver extends BroadcastReceiver {

	final Radio133004 activity;

	public Radio133004$AudioServiceReceiver(Radio133004 radio)
	{
		super();
		activity = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String intentAction = intent.getAction();
		if(activity.isPlayingThisPlaylist()) 
		{

			if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(intentAction))
			{

				String stateName = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
				intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the STATE extra is missing or names no PlayerState
				// constant, so this action needs a valid state name.
				switch(PlayerState.valueOf(stateName))
				{
				// Preparing resets the display for a new track: title from the service, pause
				// button shown, timer stopped with the time visible, seek bar and time at zero.
				case Preparing:
					if(activity.audioService != null)
					{
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					if(activity.progressTimer != null && activity.timeCurrentText != null)
					{
						activity.progressTimer.stop();
						activity.timeCurrentText.setVisibility(View.VISIBLE);
					}
					if(activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					break;

				case Playing:
					activity.updateNowPlaying();
					activity.updatePlayButtons(true);
					if(activity.progressTimer != null && activity.timeCurrentText != null)
					{
						activity.progressTimer.stop();
						activity.timeCurrentText.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					activity.updatePlayButtons(false);
					if(activity.progressTimer != null)
					{
						// Only Paused starts the progress timer; Preparing, Playing and Stopped
						// stop it and make the time text visible again.
						activity.progressTimer.start();
					}
					break;

				case Stopped:
					if(activity.seekBar == null)
					{
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if(activity.seekBar != null)
					{
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedTime("0:00");
					activity.updatePlayButtons(false);
					if(activity.progressTimer != null && activity.timeCurrentText != null)
					{
						activity.progressTimer.stop();
						activity.timeCurrentText.setVisibility(View.VISIBLE);
					}
					// Stopping blanks the title unless it already shows the no-track string;
					// statusText holds whatever setTrackTitle last wrote.
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						activity.setTrackTitle("");
					}
					break;

				default:
					break;
				}
				// Runs after every STATE_CHANGED, including states the switch ignores, so the rows
				// are redrawn each time.
				BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
				if(baseadapter != null)
				{
					baseadapter.notifyDataSetChanged();
				}
			}
			else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(intentAction))
			{
				// SEEK_POSITION defaults to 0 when absent; the time text is updated even when no
				// seek bar has been found.
				if(activity.seekBar != null)
				{
					int seekPosition = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setElapsedTime(TimeFormatter.format(seekPosition));
				}
				else 
				{
					int seekPosition = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
					activity.setElapsedTime(TimeFormatter.format(seekPosition));
				}
			}
			else if("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(intentAction))
			{
				String nowPlaying = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no-track string. Otherwise, if the service
				// reports Stopped and the title is not already the no-track string, the title is
				// blanked instead, matching the Stopped case above.
				if(nowPlaying == null || nowPlaying.length() == 0)
				{
					nowPlaying = activity.getString(R.string.no_track);
				}
				else if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if("com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(intentAction))
			{

			}
			else if("com.synetix.ssinter.broadcast.ERROR".equals(intentAction))
			{
				String errorMessage = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if(errorMessage != null)
				{
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
