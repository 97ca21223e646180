/*
 * Cancel hook for Radio133006's dialog 3. Backing out while a track info lookup is in progress
 * aborts the lookup and resets its state.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
        final Radio133006 radio;

        TrackInfoProgressCancelListener(Radio133006 owner) {
                radio = owner;
        }

        public final void onCancel(DialogInterface dialog) {
                // Does nothing when no lookup is running. Otherwise the lookup is cancelled, so its
                // callback never runs, and dialog 3 is closed.
                if (radio.trackInfoLoader != null) {
                        radio.trackInfoLoader.cancel(true);
                        radio.clearPendingTrackInfo();
                        radio.clearTrackInfoTask();
                        // removeDialog also discards the dialog, so the next lookup builds a fresh
                        // one.
                        radio.removeDialog(3);
                }
        }
}
