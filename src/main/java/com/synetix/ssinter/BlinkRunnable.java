package com.synetix.ssinter;

import android.view.View;

/* Make current time view blink */
final class BlinkRunnable implements Runnable {
	final Radio132995 radio;
	
	BlinkRunnable(Radio132995 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void run() {
		if(radio.timeCurrentView != null) {
			// blinkOn flips on every run, so repeated posting makes the view blink.
			if(radio.blinkOn) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.blinkOn = !radio.blinkOn;
		}
	}// final void run()
}
