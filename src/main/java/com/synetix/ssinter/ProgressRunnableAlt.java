/*
 * Refreshes the playback position for a Radio132996 screen from the audio service, updating the
 * seek bar if present and always the time text; it does nothing while the service is unbound.
 */
package com.synetix.ssinter;

/* Runnable that updates current position text and possibly seekBar */
final class ProgressRunnableAlt implements Runnable {
	final Radio132996 radio;
	
	ProgressRunnableAlt(Radio132996 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void run() {
		if(radio.audioService != null) {
			if(radio.seekBar != null) {
				int pos = radio.audioService.getPosition();
				
				// For a position of -1 the text falls back to 0:00, but the seek bar is still set
				// to -1.
				if(pos != -1) {
					radio.seekBar.setProgress(pos);
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.seekBar.setProgress(pos);
					radio.setTimeText("0:00");
				}
				
				// progressUpdater is reposted after 1000 ms only while playing, so updates stop on
				// their own once playback halts.
				if(radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				// Only update current time display
				
				int pos = radio.audioService.getPosition();
				
				if(pos != -1) {
					radio.setTimeText(TimeFormatter.format(pos));
				} else {
					radio.setTimeText("0:00");
				}
				
				if(radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}
