/*
 * Scrolls the given ScrollView to x 0 and the y offset held in the Radio132998 screen's
 * trackInfoScrollY, which is read when the runnable runs.
 */
package com.synetix.ssinter;

import android.widget.ScrollView;

final class RadioScrollRunnable2 implements Runnable {
    final Radio132998 radio;
    final ScrollView scrollView;

    RadioScrollRunnable2(Radio132998 radio, ScrollView sv) {
        this.radio = radio;
        this.scrollView = sv;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
