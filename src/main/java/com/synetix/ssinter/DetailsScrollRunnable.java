/*
 * Scrolls the given ScrollView to x 0 and the owner's saved trackInfoScrollY; as a Runnable it can
 * be posted to run later.
 */
package com.synetix.ssinter;

import android.widget.ScrollView;

final class DetailsScrollRunnable implements Runnable {
        final Radio133004 radio;
        final ScrollView scrollView;


        DetailsScrollRunnable(Radio133004 owner, ScrollView view) {
                radio = owner;
                scrollView = view;
        }

        public final void run() {
                this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
        }
}
