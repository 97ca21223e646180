/*
 * When its dialog is cancelled, cancels Radio133004's trackInfoLoader with interruption allowed,
 * clears the pending and task state, and removes dialog 3.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class DetailsCancelTaskListener implements DialogInterface.OnCancelListener {
        final Radio133004 radio;

        DetailsCancelTaskListener(Radio133004 owner) {
                this.radio = owner;
        }

        public final void onCancel(DialogInterface dialog) {

                // With no loader running, cancelling does nothing and dialog 3 stays.
                if (this.radio.trackInfoLoader != null) {
                        this.radio.trackInfoLoader.cancel(true);
                        this.radio.clearPendingTrackInfo();
                        this.radio.clearTrackInfoTask();
                        this.radio.removeDialog(3);
                }
        }
}
