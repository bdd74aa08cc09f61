/*
 * Reports whether an active network exists and is connected; having no active network counts as
 * offline.
 */
package com.milerix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the device.
 *
 */
public class APNetworkUtils {

    @SuppressWarnings("deprecation")
    public static boolean isConnected(Context context) {
        // Needs the ACCESS_NETWORK_STATE permission in the app's manifest.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
