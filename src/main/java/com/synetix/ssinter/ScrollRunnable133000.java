/*
 * Scrolls the given ScrollView to the radio's trackInfoScrollY with x at 0. The value is read when
 * the runnable runs, not when it is built.
 */
package com.synetix.ssinter;

import android.widget.ScrollView;

final class ScrollRunnable133000 implements Runnable
{
	final Radio133000		radio;
	final ScrollView		view;
	
	ScrollRunnable133000( Radio133000 parent, ScrollView child )
	{
		radio = parent;
		view = child;
	}
	
	@Override
	public final void run()
	{
		view.scrollTo( 0, radio.trackInfoScrollY );
	}
}
