/*
 * Refreshes the time display from the player service's position. While the service is playing, it
 * reposts the radio's progressTicker one second later, so updates continue only during playback.
 * When a seek bar exists, its progress is set too and it does the posting. Without one, the time
 * view posts instead.
 */
package com.synetix.ssinter;

final class ProgressUpdater133000 implements Runnable
{
	final Radio133000		radio;
	
	ProgressUpdater133000( Radio133000 parent )
	{
		radio = parent;
	}
	
	@Override
	public final void run()
	{
		if ( null != radio.audioService )
		{
			if ( null != radio.seekBar )
			{
				int time = radio.audioService.getPosition();
				// A position of -1 shows as "0:00" and never goes to TimeFormatter.
				if ( time != -1 )
				{
					 radio.seekBar.setProgress( time );
					 radio.setTimeText( TimeFormatter.format( time ));
				} else
				{
					radio.seekBar.setProgress( time );
					radio.setTimeText( "0:00" );
				}
				if ( radio.audioService.isPlaying() )
				{
					radio.seekBar.postDelayed( radio.progressTicker, 1000 );
				}
			} else
			{
				int time = radio.audioService.getPosition();
				if ( time != -1 ) radio.setTimeText( TimeFormatter.format( time ));
				else radio.setTimeText( "0:00" );
				if ( radio.audioService.isPlaying() )
				{
					radio.timeCurrentView.postDelayed( radio.progressTicker, 1000 );
				}
			}
		}
	}
}
