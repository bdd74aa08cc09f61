/*
 * Chooses which service handles GCM broadcasts for this app. It reads the app's own package info,
 * tries to load each declared service class, and returns the name of the first one that extends
 * GCMBaseIntentService. If none qualifies, it makes sure the SDK singleton is initialised and
 * falls back to APPushIntentService.
 */
package com.milerix.manager.push.services;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.milerix.MileRix;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMBroadcastReceiver;

public class APPushGcmBroadcastReceiver extends GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {

        Log.d("SERVICE", "passe ici!");
        ServiceInfo[] services;
        try {
            int flags = PackageManager.GET_ACTIVITIES | PackageManager.GET_RECEIVERS | PackageManager.GET_SERVICES
                    | PackageManager.GET_PROVIDERS | PackageManager.GET_INSTRUMENTATION | PackageManager.GET_INTENT_FILTERS
                    | PackageManager.GET_SIGNATURES | PackageManager.GET_GIDS | PackageManager.GET_DISABLED_COMPONENTS
                    | PackageManager.GET_PERMISSIONS | PackageManager.GET_CONFIGURATIONS;
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), flags);
            services = packageInfo.services;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the service list is empty, so the loop is skipped and
            // the fallback is returned.
            services = new ServiceInfo[0];
        }
        // Use the first declared service extending GCMBaseIntentService, if any
        for (ServiceInfo service : services) {
            Class<?> clazz = null;
            try {
                clazz = Class.forName(service.name);
            } catch (Exception e) {
                try {
                    // When the declared name can't be loaded as it stands, it is retried with the
                    // package name put in front; if that also fails, this service is skipped.
                    clazz = Class.forName(service.packageName + service.name);
                } catch (Exception ne) {
                    clazz = null;
                }
            }
            if (clazz != null && GCMBaseIntentService.class.isAssignableFrom(clazz)) {
                return clazz.getName();
            }

        }
        // Initialisation runs only on this fallback path, not when an app service is returned.
        MileRix.getInstance().reinitIfNeeded((Application) context.getApplicationContext());
        return APPushIntentService.class.getName();
    }
}
