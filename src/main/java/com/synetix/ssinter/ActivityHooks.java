/*
 * Lifecycle hooks the screens call at each stage, all empty and static. Each one returns at once,
 * so the call order and null arguments have no effect.
 */
package com.synetix.ssinter;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Lifecycle extension points the screens call; the app hooks nothing into them.
 */
final class ActivityHooks {
    private ActivityHooks() {
    }

    /** contentLayout is the screen's R.id.contentLayout (may be null). */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
    }

    static void onStart(Activity activity) {
    }

    static void onRestart() {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
