package com.synetix.ssinter;

import android.content.DialogInterface;

final class RadioTaskCancelListener2 implements DialogInterface.OnCancelListener {
    final Radio132998 radio;

    RadioTaskCancelListener2(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while a track-info task exists. cancel(true) may interrupt the load, and the
        // pending item and the task are then dropped.
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.clearPendingTrackInfo();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
