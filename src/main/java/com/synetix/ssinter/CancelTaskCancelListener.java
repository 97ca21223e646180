/*
 * When its dialog is cancelled, cancels Radio133002's pendingTask with interruption allowed,
 * clears the pending and task state, and removes dialog 3.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class CancelTaskCancelListener implements DialogInterface.OnCancelListener {
        final Radio133002 radio;


        CancelTaskCancelListener( Radio133002 owner ) {

                radio = owner;
        }


        public final void onCancel( DialogInterface dialog ) {

                // If there is no pending task, cancelling the dialog does nothing, and dialog 3 is
                // not removed.
                if (radio.pendingTask != null) {
                        radio.pendingTask.cancel( true );
                        radio.clearPendingTrackInfo();
                        radio.clearTrackInfoTask();
                        radio.removeDialog( 3 );
                }
        }
}
