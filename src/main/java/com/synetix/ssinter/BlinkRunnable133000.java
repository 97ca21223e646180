/*
 * Each run flips the radio's time view between visible and invisible, so posting it repeatedly
 * makes the view blink.
 */
package com.synetix.ssinter;

import android.view.View;

final class BlinkRunnable133000 implements Runnable
{
	final Radio133000		radio;
	
	BlinkRunnable133000( Radio133000 parent )
	{
		radio = parent;
	}
	
	@Override
	public final void run()
	{
		if ( null != radio.timeCurrentView )
		{
			if ( radio.blinkOn ) radio.timeCurrentView.setVisibility( View.VISIBLE );
			else radio.timeCurrentView.setVisibility( View.INVISIBLE );
			// The flag flips after it is used, so the next run shows the opposite state.
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
