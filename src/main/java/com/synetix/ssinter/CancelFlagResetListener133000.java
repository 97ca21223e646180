/*
 * When a dialog is cancelled, clears the radio's showingTrackInfo flag, which the track-info
 * callbacks set when they show dialog 2.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class CancelFlagResetListener133000 implements DialogInterface.OnCancelListener
{
	final Radio133000		radio;
	
	CancelFlagResetListener133000( Radio133000 parent )
	{
		radio = parent;
	}
	
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		radio.showingTrackInfo = false;
	}
}
