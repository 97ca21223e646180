/*
 * Clears the owning Radio133002's showingTrackInfo flag when any button of its dialog is clicked,
 * whichever button it was.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class ActivityFlagClickListener implements DialogInterface.OnClickListener {
        final Radio133002 radio;


        ActivityFlagClickListener( Radio133002 owner ) {

                radio = owner;
        }


        public final void onClick( DialogInterface dialog, int which ) {

                radio.showingTrackInfo = false;
        }
}
