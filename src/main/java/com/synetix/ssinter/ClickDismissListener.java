/*
 * Clicking any button of the dialog clears showingTrackInfo, so the track info dialog counts as
 * closed.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {
	final Radio132995 radio;
	
	ClickDismissListener(Radio132995 radioObj) {
		radio = radioObj;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}
}
