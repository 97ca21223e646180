/*
 * Reports a failed track info lookup on the activity, which also serves as the Toast's context.
 */
package com.synetix.ssinter;

import android.widget.Toast;

final class NoTrackInfoRunnable implements Runnable {
        /**
         * The activity is held by a strong reference for as long as this runnable lives.
         */
        final Radio133006 radio;

        NoTrackInfoRunnable(Radio133006 owner) {
                radio = owner;
        }

        /**
         * Closes dialog 3 first, then tells the user the track info could not be fetched.
         */
        public final void run() {
                radio.removeDialog(3);
                Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
}
