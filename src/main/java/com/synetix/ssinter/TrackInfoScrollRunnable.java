/*
 * Restores the track info ScrollView to the vertical offset that Radio133006 keeps in
 * trackInfoScrollY; the horizontal offset is always reset to 0.
 */
package com.synetix.ssinter;

import android.widget.ScrollView;

final class TrackInfoScrollRunnable implements Runnable {
        final Radio133006 radio;
        final ScrollView scrollView;

        TrackInfoScrollRunnable(Radio133006 owner, ScrollView view) {
                radio = owner;
                scrollView = view;
        }

        /**
         * Reads trackInfoScrollY when the runnable runs, not when it was created.
         */
        public final void run() {
                scrollView.scrollTo(0, radio.trackInfoScrollY);
        }
}
