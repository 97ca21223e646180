package com.synetix.ssinter;

import android.widget.ScrollView;

/* Runnable used to scroll dialog view back
 * to the old position
*/
final class ScrollRunnable3 implements Runnable {
	final Radio132995 radio;
	final ScrollView scrollView;
	
	ScrollRunnable3(Radio132995 radioObj, ScrollView view) {
		radio = radioObj;
		scrollView = view;
	}
	
	@Override
	public final void run() {
		// Restores the saved vertical offset. The horizontal position always goes back to 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
