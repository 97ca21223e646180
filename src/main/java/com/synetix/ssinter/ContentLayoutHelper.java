/*
 * A step the screens call after setting their content; apply does nothing and returns at once.
 */
package com.synetix.ssinter;

import android.app.Activity;

/**
 * Called once the screen's content is set up; the app adds nothing to it.
 */
final class ContentLayoutHelper {
    private ContentLayoutHelper() {
    }

    static void apply(Activity activity) {
    }
}
