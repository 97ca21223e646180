/*
 * Clears the owning Radio133002's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class ActivityFlagCancelListener implements DialogInterface.OnCancelListener {
        final Radio133002 radio;


        ActivityFlagCancelListener( Radio133002 owner ) {

                radio = owner;
        }


        public final void onCancel( DialogInterface dialog ) {

                radio.showingTrackInfo = false;
        }
}
