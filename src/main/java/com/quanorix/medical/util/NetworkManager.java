package com.quanorix.medical.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Class helper for checking the device's connection.
 */
public final class NetworkManager {

    /**
     * @return true when an active network is connected, false with no network or no context.
     */
    public static boolean isConnected(Context _context) {
        if (_context == null) {
            return false;
        }
        // A missing service is treated like having no active network.
        ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
