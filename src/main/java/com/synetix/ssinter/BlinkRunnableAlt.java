package com.synetix.ssinter;

import android.view.View;

/* Make current time view blink */
final class BlinkRunnableAlt implements Runnable {
	final Radio132996 radio;
	
	BlinkRunnableAlt(Radio132996 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void run() {
		if(radio.timeCurrentView != null) {
			// blinkOn flips on every run and picks the visibility, so repeated posting
			// makes the view blink.
			if(radio.blinkOn) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkOn = !radio.blinkOn;
		}
	}
}
