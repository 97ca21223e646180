/*
 * Turns the playback service's broadcasts into updates of the radio activity's controls, track
 * title, seek bar and time text. Each broadcast is ignored unless the activity's playlist is the
 * one loaded in the service, so playback of another playlist leaves this screen untouched. State
 * changes switch the play and pause buttons and the blinking time, position changes move the seek
 * bar and time, text changes set the title, and errors put their message in the title.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio132998$AudioServiceReceiver extends BroadcastReceiver {
    final Radio132998 radio;

    public Radio132998$AudioServiceReceiver(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The service broadcasts for whichever playlist it holds, so without this check its
        // position and title updates would overwrite this screen.
        if (this.radio.isPlaylistActive()) {
            if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
                intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws if the STATE extra is missing or names no constant,
                // so the sender must always include a valid name.
                switch (PlayerState.valueOf(stateName)) {
                    // A new track is being prepared: the title comes from the service, pause is
                    // shown, blinking stops, and seek bar and time go back to zero.
                    case Preparing:
                        if (this.radio.audioService != null) {
                            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
                        }
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeBlink();
                        if (this.radio.seekBar != null) {
                            this.radio.seekBar.setProgress(0);
                        }
                        this.radio.setCurrentTime("0:00");
                        break;
                    case Paused:
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.startTimeBlink();
                        break;
                    case Stopped:
                        this.radio.resetSeekBar();
                        this.radio.updatePlayPauseButtons(false);
                        this.radio.stopTimeBlink();
                        // The title is cleared only when something other than the no-track text is
                        // showing, so that placeholder survives a stop.
                        if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
                            this.radio.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.radio.updateNowPlaying();
                        this.radio.updatePlayPauseButtons(true);
                        this.radio.stopTimeBlink();
                        break;
                    default:
                        break;
                }
                // Redrawing the list after each state change lets every row be rebuilt with the
                // new player state.
                BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action)) {
                // Both branches set the time text from SEEK_POSITION, which defaults to 0; only an
                // existing seek bar also gets the raw position.
                if (this.radio.seekBar != null) {
                    int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    this.radio.seekBar.setProgress(position);
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
                    this.radio.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
                if (nowPlayingText != null) {
                    // A missing or empty text becomes the no-track string.
                    if (nowPlayingText.length() == 0) {
                        nowPlayingText = this.radio.getString(R.string.no_track);
                    } else if (!(this.radio.audioService == null || this.radio.audioService.getState() != PlayerState.Stopped || this.radio.statusText == null || this.radio.statusText.equals(this.radio.getString(R.string.no_track)))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.radio.getString(R.string.no_track);
                }
                this.radio.setTrackTitle(nowPlayingText);
            } else if (!"com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action)
                    && "com.synetix.ssinter.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED has no effect here; for ERROR, a missing message leaves the title
                // unchanged.
                String errorMessage = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
