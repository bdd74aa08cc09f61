package com.milerix.manager.location;

import android.Manifest;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APLog;
import com.milerix.util.APPermissionUtils;

/**
 * Retrieves device location and sends it to MileRix web service.
 *
 */
public class APLocationManager extends MileRixModuleManagerBase {
    private static LocationManager lManager;
    private static Location maLocation;
    protected static boolean existsLocation;

    /**
     * Starts location retrieval after the given delay.
     *
     * @param delay The delay in seconds before the location starts
     */
    public static void start(final int delay) {
        // The delay is in seconds and must be started from a thread with a Looper, as the Handler
        // requires.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(APLog.Type.WARN, APLocationManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
                runManager();
            }
        }, delay * 1000);
    }

    protected static void runManager() {
        // Check if location permission is granted
        // If not, return without doing anything
        if (!APPermissionUtils.isPermissionGranted(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }

        // We can retrieve device location
        // Get location provider
        lManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);

        // Get the most accurate method for location retrieval
        String provider = lManager.getBestProvider(new Criteria(), true);

        // With enabledOnly set to true, getBestProvider returns null when no enabled provider
        // exists. In that case nothing is requested and no location is sent.
        if (provider != null) {
            // Updates arrive at most every 1000 ms and only after a move of at least 1 metre.
            lManager.requestLocationUpdates(provider, 1000, 1, new APLocationListener());
            lManager.getLastKnownLocation(provider);
        }
    }

    private static class APLocationListener implements LocationListener {
        public void onLocationChanged(final Location location) {
            // Mémorisation de la dernière position
            maLocation = location;

            // L'emplacement n'a pas encore été enregistré
            if (!existsLocation) {
                // Envoi des données (coordonnées)
                APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/location/");
                request.setIsSdkRequest(true);

                // Fields are sent as strings built with String.valueOf, e.g. "48.85" for latitude.
                request.addPostParam("lat", String.valueOf(maLocation.getLatitude()));
                request.addPostParam("lng", String.valueOf(maLocation.getLongitude()));
                request.addPostParam("accuracy", String.valueOf(maLocation.getAccuracy()));
                request.addPostParam("altitude", String.valueOf(maLocation.getAltitude()));
                request.addPostParam("bearing", String.valueOf(maLocation.getBearing()));
                request.addPostParam("provider", String.valueOf(maLocation.getProvider()));
                request.addPostParam("speed", String.valueOf(maLocation.getSpeed()));

                request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
                    @Override
                    public void onResponse(APWSRequest manager, String response) {
                        // Only the exact reply "true" marks the location as stored. After that,
                        // later fixes in this process are kept locally but never posted again.
                        if (response != null && response.equals("true")) {
                            existsLocation = true;
                        }
                    }

                    @Override
                    public void doAfter(APWSRequest manager) {
                        // Runs after the request whatever its outcome, so this listener stops
                        // after its first post. Fixes arriving before then may each send a
                        // request.
                        lManager.removeUpdates(APLocationListener.this);
                    }
                });

                APWSManager.doRequest(request);
            }
        }

        public void onProviderDisabled(String s) {
            APLog.printAPLog(APLocationManager.class, "Location disabled");
        }

        public void onProviderEnabled(String s) {
        }

        public void onStatusChanged(String s, int i, Bundle bundle) {
        }
    }

    /**
     * Null until the first fix reaches the listener.
     */
    public static Location getCurrentLocation() {
        return maLocation;
    }
}
