/*
 * Builds the about dialog, dialog 0, that ActionBarHelper opens from the "about" item. Its icon is
 * the app icon and its title is the app label plus the version name. The single OK button has no
 * listener, so it only closes the dialog.
 */
package com.synetix.ssinter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Dialog 0 of every screen: the about dialog, shown from the "about" options item.
 */
final class DialogFactory {
    private DialogFactory() {
    }

    /** App icon, name and version. */
    static Dialog create(Context context) {
        ApplicationInfo app = context.getApplicationInfo();
        PackageManager pm = context.getPackageManager();
        String title = String.valueOf(app.loadLabel(pm));
        try {
            title = title + " " + pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // name only
        }
        return new AlertDialog.Builder(context).setIcon(app.icon).setTitle(title)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
