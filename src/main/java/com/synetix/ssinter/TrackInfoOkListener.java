/*
 * Click handler for Radio133006's track info dialog. It undoes the showingTrackInfo flag that is
 * set to true when dialog 2 opens.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
        final Radio133006 radio;

        TrackInfoOkListener(Radio133006 owner) {
                radio = owner;
        }

        /**
         * Any button clears showingTrackInfo; which button was pressed is ignored.
         */
        public final void onClick(DialogInterface dialog, int which) {
                radio.showingTrackInfo = false;
        }
}
