package com.synetix.ssinter;

import android.content.Context;

/**
 * Names the action bar style a screen uses; the app has no style setting, so it is the screen's default.
 */
class ActionBarStyler {
    /**
     * Returns defaultStyle unchanged, so context is unused and a null default stays null.
     */
    String getStyle(Context context, String defaultStyle) {
        return defaultStyle;
    }
}
