/*
 * When this dialog is cancelled, the Radio132998 screen's showingTrackInfo flag is cleared. The
 * track-info callbacks set that flag just before showing dialog 2.
 */
package com.synetix.ssinter;

import android.content.DialogInterface;

final class RadioCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio132998 radio;

    RadioCancelListener2(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
