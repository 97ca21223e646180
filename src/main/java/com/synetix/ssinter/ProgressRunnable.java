/*
 * Refreshes the playback position for a Radio132995 screen from the audio service, updating the
 * seek bar when one exists and always the current time text; nothing happens while the service is
 * unbound.
 */
package com.synetix.ssinter;

/* Runnable that updates current position
 * text and possibly seekBar
*/
final class ProgressRunnable implements Runnable {
	final Radio132995 radio;
	
	ProgressRunnable(Radio132995 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				int pos = radio.audioService.getPosition();
				// A position of -1 shows 0:00 as the text, while the seek bar still receives -1 as
				// its progress.
				if(pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setCurrentTimeText(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setCurrentTimeText("0:00");
				}
				
				// Reposting positionUpdater after 1000 ms keeps the display ticking only while
				// playing; once playback stops or pauses, the chain ends.
				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				}
			} else {
				// Only update current time display
				
				int pos = radio.audioService.getPosition();
				if(pos != -1) {
					radio.setCurrentTimeText(TimeFormatter.format(pos));
				} else {
					radio.setCurrentTimeText("0:00");
				}
				
				if(radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}// final void run()
}
