package com.synetix.ssinter;

import android.widget.Toast;

final class RadioTrackErrorRunnable implements Runnable {
    final Radio132996 radio;

    RadioTrackErrorRunnable(Radio132996 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        // Dialog 3 is removed first so it does not stay open
        // behind the message.
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
