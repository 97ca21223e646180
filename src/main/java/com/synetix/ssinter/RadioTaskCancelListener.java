package com.synetix.ssinter;

import android.content.DialogInterface;

final class RadioTaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio132996 radio;

    RadioTaskCancelListener(Radio132996 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Acts only while an info task exists. cancel(true) may interrupt the load, and the
        // pending item and the task are then dropped.
        if (radio.infoTask != null) {
            radio.infoTask.cancel(true);
            radio.clearPendingTrackInfo();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
