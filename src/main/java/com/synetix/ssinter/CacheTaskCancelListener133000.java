package com.synetix.ssinter;

import android.content.DialogInterface;

/**
 * Does nothing unless a task is running.
 */
final class CacheTaskCancelListener133000 implements DialogInterface.OnCancelListener
{
	final Radio133000		radio;
	
	CacheTaskCancelListener133000( Radio133000 parent )
	{
		radio = parent;
	}
	
	@Override
	public final void onCancel( DialogInterface dialog )
	{
		if ( null != radio.runningTask )
		{
			// cancel(true) lets the worker thread be interrupted. The pending item and then the task
			// reference are dropped afterwards.
			radio.runningTask.cancel( true );
			radio.clearPendingTrackInfo();
			radio.clearTrackInfoTask();
			radio.removeDialog( 3 );
		}
	}
}
