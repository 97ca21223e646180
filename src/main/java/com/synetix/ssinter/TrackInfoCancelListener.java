/*
 * Cancel hook for Radio133006's track info dialog. Together with TrackInfoOkListener it makes
 * every way of closing that dialog reset showingTrackInfo.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
        final Radio133006 radio;

        TrackInfoCancelListener(Radio133006 owner) {
                radio = owner;
        }

        /**
         * Backing out of the dialog clears showingTrackInfo, just as a button click does.
         */
        public final void onCancel(DialogInterface dialog) {
                radio.showingTrackInfo = false;
        }
}
