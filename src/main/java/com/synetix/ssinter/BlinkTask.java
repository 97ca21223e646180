package com.synetix.ssinter;

import android.view.View;

/**
	Makes the current playback time blink by toggling the 
	visibility of its view on each run
 */
final class BlinkTask  implements Runnable {

	//	the current "context", the Radio-Activity
	
	BlinkTask( Radio132989 parent )
	{
		radio = parent;
	}
	
	//	the owning Radio-Activity
	
	final Radio132989 radio;
	
	/**
		Show or hide the current time view and flip the 
		toggle for the next run 
	 */
	
	public final void run()
	{
	  // Without the view, neither the visibility nor the toggle changes.
	  if (radio.timeCurrentView != null)
	  {
	    if (radio.blinkOn)
	    {
	      radio.timeCurrentView.setVisibility(View.VISIBLE);
	    }
	    else
	    {
	      radio.timeCurrentView.setVisibility(View.INVISIBLE);
	    }
	    // blinkOn serves as the blink phase here, so alternate runs show and hide the time.
	    radio.blinkOn = !radio.blinkOn;	    
	  }
	}
}
