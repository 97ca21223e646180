package com.synetix.ssinter;

import android.content.DialogInterface;

final class RadioTaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio132998 radio;

    RadioTaskCancelListener2(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface arg0) {
        // Acts only while a track-info task exists. cancel(true) may interrupt the load, and the
        // info is then hidden and cleared.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            Radio132998.hideTrackInfo(radio);
            Radio132998.clearTrackInfo(radio);
            radio.removeDialog(3);
        }
    }
}
