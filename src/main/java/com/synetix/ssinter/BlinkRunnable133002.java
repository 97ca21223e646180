/*
 * Each run flips the radio's time view between visible and invisible, so posting it again and
 * again makes the time blink on screen.
 */
package com.synetix.ssinter;

import android.view.View;

final class BlinkRunnable133002 implements Runnable
{
	final Radio133002 radio;

	BlinkRunnable133002(Radio133002 parent)
	{
		this.radio = parent;
	}


	@Override
	public final void run()
	{
		if (this.radio.timeCurrentView != null)
		{
			if (this.radio.blinkOn) {
				this.radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			// The flag flips after it is read, so the next run applies the opposite visibility.
			this.radio.blinkOn = (!this.radio.blinkOn);
		}
	}
}
