/*
 * Turns the audio service's broadcasts into updates on the radio activity's controls. It reads and
 * writes the activity's package-private fields (audioService, seekBar, statusText) and calls its
 * UI helpers. Each broadcast is dispatched on its action string: state changes switch the play and
 * pause buttons, time blinking and seek bar; position updates move the seek bar and elapsed time;
 * text and error broadcasts set the track title. Nothing happens unless the activity's playlist is
 * the one the service is playing. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132996$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views are updated; it is fixed at construction and used on every
     * broadcast.
     */
    final Radio132996 activity;

    public Radio132996$AudioServiceReceiver(Radio132996 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingPlaylist is false while no service is attached or the service plays another
        // playlist, so in both cases the whole broadcast is dropped.
        if (activity.isPlayingPlaylist()) {
            if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent
                        .getStringExtra("com.synetix.ssinter.extra.STATE");
                intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
                // The STATE extra must hold the exact name of a PlayerState constant, because
                // valueOf accepts nothing else.
                switch (PlayerState.valueOf(playerStateName)) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService
                                .getNowPlayingText());
                    }
                    // Preparing already shows the pause button, and the elapsed time restarts at
                    // 0:00 before the first position broadcast arrives.
                    activity.updatePlayPauseButtons(true);
                    Radio132996.stopTimeBlink(activity);
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeText("0:00");
                    break;
                case Stopped:
                    Radio132996.resetSeekBar(activity);
                    activity.updatePlayPauseButtons(false);
                    Radio132996.stopTimeBlink(activity);
                    // On stop the title is cleared only when it holds some track text; the
                    // no-track message is left in place.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    activity.refreshPlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    Radio132996.stopTimeBlink(activity);
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    Radio132996.startTimeBlink(activity);
                    break;
                default:
                    break;
                }

                // Rows show each track's play state, so the list is redrawn after every state
                // change.
                BaseAdapter listAdapter = (BaseAdapter) activity
                        .getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    int progress = intent.getIntExtra(
                            "com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    // The position is a single int extra, 0 when absent, and serves both as seek
                    // bar progress and as the formatted elapsed time.
                    activity.seekBar.setProgress(progress);
                    activity.setTimeText(TimeFormatter.format(progress));
                } else {
                    int progress = intent.getIntExtra(
                            "com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    activity.setTimeText(TimeFormatter.format(progress));
                }
            } else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
                // Empty or missing text falls back to the no-track message. Non-empty text is
                // blanked instead when the service is stopped and the title already shows
                // something other than that message, which matches the Stopped case above.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity
                                    .getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if ("com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action)) {
                // No action.
            } else if ("com.synetix.ssinter.broadcast.ERROR".equals(action)) {
                String errorMsg = intent
                        .getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
                // A missing message leaves the current title unchanged.
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
