/*
 * Closes dialog 3 and shows the unable_to_get_track_info message as a long toast.
 */
package com.synetix.ssinter;

import android.widget.Toast;

final class TrackInfoErrorRunnable133000 implements Runnable
{
	final Radio133000		radio;
	
	TrackInfoErrorRunnable133000( Radio133000 parent )
	{
		radio = parent;
	}

	@Override
	public final void run()
	{
		radio.removeDialog( 3 );
		// The radio serves as the Context for the toast.
		Toast.makeText( radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG ).show();
	}
}
