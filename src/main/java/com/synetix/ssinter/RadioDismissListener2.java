/*
 * A click on any button of the dialog, whatever the value of which, clears the Radio132998
 * screen's showingTrackInfo flag.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class RadioDismissListener2 implements DialogInterface.OnClickListener {
    final Radio132998 radio;

    RadioDismissListener2(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
