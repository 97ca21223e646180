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
			// tempFlag flips on every run, so repeated posting makes the view blink.
			if(radio.tempFlag) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			radio.tempFlag = !radio.tempFlag;
		}
	}// final void run()
}
