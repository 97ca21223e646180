/*
 * Clears the owning Radio133004's showingTrackInfo flag when any button of its dialog is clicked,
 * whichever button it was.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class DetailsFlagClickListener implements DialogInterface.OnClickListener {
        final Radio133004 radio;

        DetailsFlagClickListener(Radio133004 owner) {
                this.radio = owner;
        }

        public final void onClick(DialogInterface dialog, int which) {
                this.radio.showingTrackInfo = false;
        }
}
