/*
 * On dialog cancel, interrupts any running track info task, then clears the pending request and
 * task reference and removes dialog 3; with no task it does nothing.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

/* Cancel listener for the track info task
 */
final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
	final Radio132995 radio;
	
	CancelTaskListener3(Radio132995 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancel task
		if(radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			
			radio.clearPendingTrackInfo();
			radio.clearTrackInfoTask();
			radio.removeDialog(3);
		}
	}
}
