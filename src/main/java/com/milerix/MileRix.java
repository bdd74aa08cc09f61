/*
 * Starts the SDK in the app's process and fills the state that the other managers read through
 * MileRixModuleManagerBase's static fields. init stores the Application as the shared context. It
 * then builds the APLocalConfiguration from the annotation on the app's class, the package's
 * versionName and a device uid kept in the preferences. Next it adds one to a launch counter and
 * fires a GET for the online configuration. The lifecycle tracker keeps a weak reference to the
 * activity in front, and the download listener replaces the shared online configuration when the
 * response parses.
 */
package com.milerix;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.conf.bean.APOnlineConfiguration;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APLog;
import com.milerix.util.APPrefUtils;

import java.lang.ref.WeakReference;
import java.util.UUID;

import fr.caldano.conf.APConfiguration;

/**
 * Entry point of the SDK: the app calls MileRix.getInstance().init(application) from its
 * Application, whose class carries the APConfiguration annotation.
 *
 */
public class MileRix {

    /**
     * Name of the SDK's shared preferences.
     */
    public static final String APPREF = "MileRixPrefs";

    /**
     * Built eagerly, so getInstance never returns null, but localConfiguration stays null until
     * init has run.
     */
    private static final MileRix instance = new MileRix();

    private APLocalConfiguration localConfiguration;

    private final Application.ActivityLifecycleCallbacks activityTracker = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            // A weak reference lets the activity be collected after it goes away, without the SDK
            // keeping it alive.
            MileRixModuleManagerBase.resumedActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Clears only when the paused activity is the one stored, so a pause of any other
            // activity leaves the stored one in place.
            if (MileRixModuleManagerBase.resumedActivity.get() == activity) {
                MileRixModuleManagerBase.resumedActivity = new WeakReference<Activity>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private final OnAPWSCallListener<String> onConfigurationDownloaded = new OnAPWSCallListener<String>() {
        @Override
        public void onResponse(APWSRequest request, String response) {
            try {
                // A body that fails to parse is only logged, and the shared configuration keeps
                // its previous value, which starts as an empty APOnlineConfiguration.
                MileRixModuleManagerBase.onlineConfiguration = new ObjectMapper().readValue(response, APOnlineConfiguration.class);
            } catch (Exception e) {
                APLog.printError(MileRix.class, e);
            }
        }
    };

    public static MileRix getInstance() {
        return instance;
    }

    /**
     * Starts the SDK: reads the app's configuration, counts the launch, tracks the resumed
     * activity and fetches the online configuration.
     *
     * @param app The app, whose class carries the APConfiguration annotation
     */
    public void init(Application app) {
        // Compared by identity, so calling init again with the same Application does not register
        // the tracker a second time.
        if (MileRixModuleManagerBase.context != app) {
            app.registerActivityLifecycleCallbacks(activityTracker);
        }
        // Set before the preference calls below, because APPrefUtils opens the preferences through
        // this context.
        MileRixModuleManagerBase.context = app;

        // Read from the Application's runtime class, and its fields feed the local configuration
        // built below.
        APConfiguration configuration = app.getClass().getAnnotation(APConfiguration.class);
        String version;
        try {
            version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The version is empty when the package manager cannot find the app's own package.
            version = "";
        }
        // the device uid is made once and kept across launches
        String deviceuid = APPrefUtils.readString("deviceuid", null);
        // readString is given null as its default, so null here means no uid has been stored yet.
        if (deviceuid == null) {
            deviceuid = UUID.randomUUID().toString();
            APPrefUtils.writeString("deviceuid", deviceuid);
        }
        // Has to be built before the request below, since buildUrl reads the app key, device uid
        // and app name from it.
        localConfiguration = new APLocalConfiguration(configuration.appkey(), configuration.appName(), version,
                configuration.notificationIcon(), configuration.projectID(), deviceuid, configuration.myActivity());

        // Each init adds one to the stored count, which starts from 0, so the first init stores 1.
        APPrefUtils.writeInteger("cpt_lancement", APPrefUtils.readInteger("cpt_lancement", 0) + 1);

        // init does not wait for the answer, which comes later on the main thread, so
        // getOnlineConfiguration returns the empty default until then.
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/v4/sdk/conf/");
        request.setIsSdkRequest(true);
        request.setOnAPWSCallListener(onConfigurationDownloaded);
        APWSManager.doRequest(request);
    }

    /**
     * Runs init only when this process has not done it yet, e.g. in a service started for a push.
     */
    public void reinitIfNeeded(Application app) {
        // When init already ran with this same Application, everything is skipped, including the
        // launch counter and the download.
        if (MileRixModuleManagerBase.context != app) {
            init(app);
        }
    }

    public APLocalConfiguration getLocalConfiguration() {
        return localConfiguration;
    }
}
