package com.synetix.ssinter;

import android.content.DialogInterface;

/* Clear the track info flag when the dialog is cancelled */
final class CancelDismissListener implements DialogInterface.OnCancelListener {
	final Radio132995 radio;
	
	CancelDismissListener(Radio132995 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Dismissing the dialog without a button must clear the flag as well.
		radio.showingTrackInfo = false;
	}
}
