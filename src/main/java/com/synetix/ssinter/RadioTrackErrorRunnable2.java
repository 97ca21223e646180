package com.synetix.ssinter;

import android.widget.Toast;

final class RadioTrackErrorRunnable2 implements Runnable {
    final Radio132998 radio;

    RadioTrackErrorRunnable2(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed first so it does not stay open
        // behind the message.
        Toast.makeText(radio, R.string.unable_to_get_track_info, 1).show();
    }
}
