/*
 * When this dialog is cancelled, the Radio132996 screen's showingTrackInfo flag is cleared. The
 * track-info callbacks set that flag before showing dialog 2.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class RadioCancelListener implements DialogInterface.OnCancelListener {
    final Radio132996 radio;

    RadioCancelListener(Radio132996 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
