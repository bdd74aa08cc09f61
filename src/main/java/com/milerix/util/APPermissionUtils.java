/*
 * Tells whether the app, or a process calling into it over IPC, holds the given permission.
 */
package com.milerix.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permissions of the app.
 *
 */
public class APPermissionUtils {

    public static boolean isPermissionGranted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
