/*
 * Scrolls the given ScrollView to x 0 and the owner's saved trackInfoScrollY; as a Runnable it can
 * be posted to run later.
 */
package com.synetix.ssinter;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable {
        final ScrollView scrollView;


        ScrollRunnable4( Radio133002 owner, ScrollView view ) {


                radio = owner;
                scrollView = view;
        }

        final Radio133002 radio;

        public final void run() {

                scrollView.scrollTo( 0, radio.trackInfoScrollY );
        }


}
