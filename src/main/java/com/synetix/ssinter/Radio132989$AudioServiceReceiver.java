/*
 * Turns the playback service's broadcasts into updates of the Radio132989 screen. State changes
 * drive the play and pause buttons, seek bar, time text, blink helper, track title and list rows;
 * position changes move the seek bar and time; text changes set the title; errors show their
 * message. It works only through package-visible fields and methods of the activity given to its
 * constructor. The activity creates one and registers it in onStart, then unregisters it in
 * onStop.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio132989$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Every callback reads this activity without a null check, so it must be non-null.
     */
    final Radio132989 activity;

    public Radio132989$AudioServiceReceiver(Radio132989 audioActivity) {
        super();
        this.activity = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every broadcast is ignored unless the service is bound and plays a playlist isSameAs the
        // activity's own. With no service or no playlist nothing updates, so playback of a
        // different playlist leaves this screen as it is.
        if (this.activity.isPlayingPlaylist()) {
            if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
                intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
                // valueOf throws on a missing or unknown STATE extra. Preparing resets the seek
                // bar and time to 0. Paused starts blinkHelper. The other states stop it and
                // make the time view visible.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.blinkHelper != null && this.activity.timeCurrentView != null) {
                            this.activity.blinkHelper.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        break;
                    case Playing:
                        this.activity.updateNowPlaying();
                        this.activity.updatePlayPauseButtons(true);
                        if (this.activity.blinkHelper != null && this.activity.timeCurrentView != null) {
                            this.activity.blinkHelper.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.blinkHelper != null) {
                            this.activity.blinkHelper.start();
                            break;
                        }
                        break;
                    case Stopped:
                        // The seek bar may still be null here, so it is looked up again before
                        // being reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeText("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (this.activity.blinkHelper != null && this.activity.timeCurrentView != null) {
                            this.activity.blinkHelper.stop();
                            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it shows something other than the
                        // no_track string; a null statusText or the no_track text itself stays as
                        // it is.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Runs after every STATE_CHANGED, including states that reach the default branch,
                // so list rows redraw with the new state. The adapter is cast to BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0. Both branches format it with TimeFormatter for the
                // time text, and the seek bar, when present, takes the raw value as its progress.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    this.activity.setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track string. A non-empty text becomes empty
                // when the service is stopped and the title shows something other than no_track;
                // for example "Song" arriving after a stop while the title reads "Song" yields "".
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if (!"com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action) && "com.synetix.ssinter.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
                // A missing ERROR_MESSAGE leaves the current title in place.
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
