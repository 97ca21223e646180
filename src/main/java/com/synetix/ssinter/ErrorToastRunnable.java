/*
 * Removes dialog 3, then shows a long toast telling the user that the track info could not be
 * retrieved.
 */
package com.synetix.ssinter;

import android.widget.Toast;

// Error message
final class ErrorToastRunnable implements Runnable {
	final Radio132995 radio;
	
	ErrorToastRunnable(Radio132995 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
