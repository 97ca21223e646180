/*
 * Each run flips the Radio132998 screen's current-time view between visible and invisible and then
 * inverts the shared blinkOn flag; while the view is null, neither changes.
 */
package com.synetix.ssinter;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    final Radio132998 radio;

    RadioBlinkRunnable(Radio132998 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkOn) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }

            radio.blinkOn = !radio.blinkOn;
        }
    }
}
