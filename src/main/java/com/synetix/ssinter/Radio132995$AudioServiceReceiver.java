/*
 * Turns the audio service's broadcasts into updates on the Radio132995 screen: player state,
 * playback position, now-playing text and error messages. Nothing happens unless isPlaylistActive
 * reports that the service holds the activity's playlist, so broadcasts about another playlist
 * leave this screen alone. A state change sets the play/pause buttons, resets or keeps the seek
 * bar and time text, stops or starts the progress helper, and then redraws the list rows. The
 * receiver reads and writes the activity's package-private fields directly; the activity registers
 * it in onStart and unregisters it in onStop.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio132995$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields every branch updates; it is fixed at construction.
     */
    final Radio132995 activity;

    public Radio132995$AudioServiceReceiver(Radio132995 a)
    {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();
        if (activity.isPlaylistActive())
        {
            if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action))
            {
                String stateVal = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
                int playerTypeVal = intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold the exact name of a PlayerState constant, because
                // valueOf throws for a missing or unknown name.
                PlayerState state = PlayerState.valueOf(stateVal);
                switch (state)
                {
                    // A new track is being prepared. The title comes from the service and the
                    // pause button shows. The helper that blinks the time while paused is stopped,
                    // with the time left visible. The seek bar and the time text go back to 0:00.
                    case Preparing:
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());

                        activity.updatePlayPauseButtons(true);
                        if (activity.progressHelper != null && activity.timeCurrentView != null)
                        {
                            activity.progressHelper.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // reset the seekbar to 0:00
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);

                        // show the reset time
                        activity.setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                    {
                        // The seek bar is looked up again when the field is null, because this
                        // branch always resets it.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);

                        // show the reset time
                        activity.setCurrentTimeText("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressHelper != null && activity.timeCurrentView != null)
                        {
                            activity.progressHelper.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        // The title is cleared unless it already shows the no-track text, so that
                        // message survives a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    }

                    // refreshNowPlaying updates title, time and buttons and schedules the position
                    // updater. The blinking is then stopped so the time stays visible while
                    // playing.
                    case Playing:
                        activity.refreshNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        if (activity.progressHelper != null && activity.timeCurrentView != null)
                        {
                            activity.progressHelper.stop();
                            activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused shows the play button and starts the helper that blinks the time,
                    // until a later state stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        if (activity.progressHelper != null)
                            activity.progressHelper.start();
                        break;

                    default:
                        break;
                }

                // Every state change, including unlisted ones, redraws the list so each row can
                // show the new player state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action))
            {
                // SEEK_POSITION defaults to 0 when absent. The time text follows the position even
                // when there is no seek bar to move.
                if (activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string. A real text is
                // replaced by an empty one when the service is stopped and the title does not
                // already read no-track, matching the Stopped branch.
                if (nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = activity.getString(R.string.no_track);
                else if (activity.audioService != null)
                {
                    PlayerState trackState = activity.audioService.getState();
                    if (trackState == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlaying = "";       // clear the now playing text while stopped
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.synetix.ssinter.broadcast.ERROR".equals(action))
            {
                // A null message leaves the title as it was; otherwise the error text takes the
                // track title's place.
                String message = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
