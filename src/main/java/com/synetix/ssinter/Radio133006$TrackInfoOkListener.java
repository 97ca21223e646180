package com.synetix.ssinter;

import android.content.DialogInterface;

final class Radio133006$TrackInfoOkListener implements DialogInterface.OnClickListener {
        final Radio133006 radio;

        Radio133006$TrackInfoOkListener(Radio133006 owner) {
                radio = owner;
        }

        /**
         * Any button clears showingTrackInfo; which button was pressed is ignored.
         */
        public final void onClick(DialogInterface dialog, int which) {
                radio.showingTrackInfo = false;
        }
}
