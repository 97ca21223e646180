/*
 * Static helpers the station screens call while building their action bar. getThemeId finds the
 * screen's theme resource, which applyTheme or updateTheme then uses to paint the bar's
 * background, and configure sets the navigation mode and display options. getStationName supplies
 * the title text, and handleOptionsItem serves the shared options menu, where "about" opens dialog
 * 0, the one DialogFactory builds.
 */
package com.synetix.ssinter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up shared by the station screens, and the app-wide options items of
 * R.menu.default_options_menu.
 */
final class ActionBarHelper {
    private ActionBarHelper() {
    }

    /** The Theme.Sherlock* style the screen runs with (its manifest theme). */
    static int getThemeId(Context context) {
        if (context instanceof Activity) {
            try {
                // Looks up this activity's own manifest entry; getThemeResource already falls back
                // to the application theme when the activity declares none.
                return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
            } catch (PackageManager.NameNotFoundException e) {
                // not a declared activity: the application theme
            }
        }
        // Reached for non-activity contexts and undeclared components; a 0 here means no theme,
        // which updateTheme treats as nothing to apply.
        return context.getApplicationInfo().theme;
    }

    /** Standard navigation, or a drop-down list; the "classic" style shows the home icon and title. */
    static void configure(ActionBar bar, boolean dropdown, String style) {
        bar.setNavigationMode(dropdown ? ActionBar.NAVIGATION_MODE_LIST : ActionBar.NAVIGATION_MODE_STANDARD);
        // The constant goes first so a null style needs no check; any other style keeps the bar's
        // current display options.
        if ("classic".equals(style)) {
            bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        }
    }

    static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        updateTheme(bar, themeId);
    }

    /** Gives the bar the background of the theme's action bar style. */
    static void updateTheme(ActionBar bar, int themeId) {
        if (bar == null || themeId == 0) {
            return;
        }
        // The background attribute is resolved through the theme's actionBarStyle, so the drawable
        // is the one the theme gives its action bar and not the window's.
        TypedArray a = new ContextThemeWrapper(bar.getThemedContext(), themeId).obtainStyledAttributes(
                null, new int[] { android.R.attr.background }, android.R.attr.actionBarStyle, 0);
        Drawable background = a.getDrawable(0);
        // A TypedArray must be recycled once read; the drawable taken from it stays usable
        // afterwards.
        a.recycle();
        // When the theme's action bar style sets no background, the bar is left as it is.
        if (background != null) {
            bar.setBackgroundDrawable(background);
        }
    }

    /** The station's name: the screen's label. */
    static String getStationName(Context context, int themeId) {
        if (context instanceof Activity) {
            // String.valueOf turns a null title into the text "null" instead of throwing.
            return String.valueOf(((Activity) context).getTitle());
        }
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** "About" shows dialog 0 (DialogFactory); any other item is not handled here. */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.about) {
            activity.showDialog(0);
            return true;
        }
        // False lets the caller pass the item on to its own handling.
        return false;
    }
}
