/*
 * Refreshes the current-time text from the player service's position. While the service is
 * playing, it reposts the radio's nowPlayingRunnable one second later, so refreshes stop once
 * playback stops. When a seek bar exists, its progress is also set and it does the posting.
 * Otherwise the time view posts.
 */
package com.synetix.ssinter;

final class ProgressUpdater133002 implements Runnable
{
	final Radio133002 radio;


	ProgressUpdater133002(Radio133002 parent)
	{
		this.radio = parent;
	}


	@Override
	public final void run()
	{
		if (this.radio.audioService != null)
		{
			if (this.radio.seekBar != null)
			{
				int time = this.radio.audioService.getPosition();
				// A position of -1 shows as "0:00" and never goes to TimeFormatter.
				if (time != -1)
				{
					this.radio.seekBar.setProgress(time);
					this.radio.setCurrentTimeText(TimeFormatter.format(time));
				}
				else
				{
					this.radio.seekBar.setProgress(time);
					this.radio.setCurrentTimeText("0:00");
				}
				// A 1000 ms delay gives about one refresh per second during playback.
				if (this.radio.audioService.isPlaying()) {
					this.radio.seekBar.postDelayed(this.radio.nowPlayingRunnable, 1000L);
				}
			}
			else
			{
				
				int time = this.radio.audioService.getPosition();
				if (time != -1) {
					this.radio.setCurrentTimeText(TimeFormatter.format(time));
				} else {
					this.radio.setCurrentTimeText("0:00");
				}
				if (this.radio.audioService.isPlaying()) {
					this.radio.timeCurrentView.postDelayed(this.radio.nowPlayingRunnable, 1000L);
				}
			}
		}
	}
}
