/*
 * Relays the audio service's broadcasts into the activity's player controls. Every broadcast is
 * ignored unless the service is bound and playing a playlist that isSameAs matches with the
 * activity's own, as checked by isPlayingThisPlaylist. A state change switches the play and pause
 * buttons, the time blink and the title, then redraws the list rows. A position change moves the
 * seek bar and the time text, and now-playing text or error broadcasts set the title. The receiver
 * reads and writes the fields of the activity it was built with directly.
 */
package com.synetix.ssinter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * BroadcastReceiver for broadcasts from AudioService
 */
public class Radio133000$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The activity whose views and fields this receiver updates; set once in the constructor and
     * never replaced.
     */
    final Radio133000 radio;

    public Radio133000$AudioServiceReceiver(Radio133000 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        String stateString;
        PlayerState playerState;

        action = intent.getAction();

        // only react while this activity's playlist is the one being played
        if (radio.isPlayingThisPlaylist())
        {
            if ("com.synetix.ssinter.broadcast.STATE_CHANGED".equals(action)) {
                stateString = intent.getStringExtra("com.synetix.ssinter.extra.STATE");
                intent.getIntExtra("com.synetix.ssinter.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant, and NullPointerException when the STATE extra is missing.
                playerState = PlayerState.valueOf(stateString);
		        switch (playerState) {
		        	// Preparing counts as playing for the buttons, and the seek bar and time text
		        	// restart at zero for the new track before any position broadcast arrives.
		        	case Preparing:
                        if (radio.audioService != null)
                        	radio.setTitleText(radio.audioService.getNowPlayingText());
                        radio.updatePlayPauseButtons(true);
                        radio.startProgressUpdates();
                        if (radio.seekBar != null)
                        	radio.seekBar.setProgress(0);
                        radio.setTimeText("0:00");
		        		break;
                    // On stop, the title is cleared only when a status text is set and differs
                    // from the no_track string, so that placeholder stays visible.
                    case Stopped:
                        radio.resetSeekBar();
                        radio.updatePlayPauseButtons(false);
			            radio.startProgressUpdates();
                        if (radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track)))
                            ;
                        else
                        	radio.setTitleText("");
		        		break;
                    case Playing:
                        radio.updateNowPlaying();
			            radio.updatePlayPauseButtons(true);
			            radio.startProgressUpdates();
		        		break;
                    // Paused calls stopProgressUpdates, which starts the time blink rather than
                    // freezing the display.
                    case Paused:
                        radio.updatePlayPauseButtons(false);
			            radio.stopProgressUpdates();
		        		break;
		        }
                // Update list if state changed
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.synetix.ssinter.broadcast.POSITION_CHANGED".equals(action)) {
                // The position extra defaults to 0 when absent; the seek bar is optional, but the
                // time text is updated in both branches.
                if (radio.seekBar != null) {
	                int seekPosition = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
	                radio.seekBar.setProgress(seekPosition);
	                radio.setTimeText(TimeFormatter.format(seekPosition));
                }
                else {
	                int seekPosition = intent.getIntExtra("com.synetix.ssinter.extra.SEEK_POSITION", 0);
	                radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.synetix.ssinter.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            	String displayText = intent.getStringExtra("com.synetix.ssinter.extra.NOW_PLAYING_TEXT");
	        	// A missing or empty text shows no_track. A non-empty text is kept unless the
	        	// service is stopped while a status text other than no_track is showing; in that
	        	// case the title is cleared instead.
	        	if (displayText == null || displayText.length() == 0) {
	        		displayText = radio.getString(R.string.no_track);
	        	}
	        	else 
	        	if (radio.audioService == null || radio.audioService.getState() != PlayerState.Stopped || radio.statusText == null || radio.statusText.equals(radio.getString(R.string.no_track))) {
	            }
	        	else {
	        		displayText = "";
	        	}
                radio.setTitleText(displayText);
            }
            else if ("com.synetix.ssinter.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update on track changes
            }
            else if ("com.synetix.ssinter.broadcast.ERROR".equals(action)) {
                // An error broadcast without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.synetix.ssinter.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                	radio.setTitleText(errorMessage);
                }
            }
        }
    }
}
