/*
 * Static connectivity checks on ConnectivityManager's active network. Both return false while the
 * context is unset or no network is active.
 */
package com.synetix.ssinter;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity as the cache sees it. The application context is set by AudioCacheService.onCreate;
 * before that the device counts as offline.
 */
public class NetworkState {
    /**
     * Static and package-visible so AudioCacheService can set it; it stays null until then.
     */
    static Context context;

    private static NetworkInfo activeNetwork() {
        if (context == null) {
            return null;
        }
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isOnline() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isMobileConnection() {
        NetworkInfo info = activeNetwork();
        // Wi-Fi and other non-mobile networks give false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
