/*
 * A click on any button of the dialog, whatever the value of which, clears the Radio132996
 * screen's showingTrackInfo flag.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class RadioDismissListener implements DialogInterface.OnClickListener {
    final Radio132996 radio;

    RadioDismissListener(Radio132996 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
