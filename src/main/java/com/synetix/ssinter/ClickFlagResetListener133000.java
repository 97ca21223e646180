/*
 * Clears the radio's showingTrackInfo flag when any dialog button is clicked, whatever the which
 * value is.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class ClickFlagResetListener133000 implements DialogInterface.OnClickListener
{
	final Radio133000		radio;
	
	ClickFlagResetListener133000( Radio133000 parent )
	{
		radio = parent;
	}
	
	@Override
	public final void onClick( DialogInterface dialog, int which )
	{
		radio.showingTrackInfo = false;
	}
}
