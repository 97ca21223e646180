/*
 * Clears the owning Radio133004's showingTrackInfo flag when the dialog this listener is attached
 * to is cancelled.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class DetailsFlagCancelListener implements DialogInterface.OnCancelListener {
        final Radio133004 radio;

        DetailsFlagCancelListener(Radio133004 owner) {
                this.radio = owner;
        }

        public final void onCancel(DialogInterface dialog) {
                this.radio.showingTrackInfo = false;
        }
}
