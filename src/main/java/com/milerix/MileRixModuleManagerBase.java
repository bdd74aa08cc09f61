package com.milerix;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.milerix.manager.conf.bean.APOnlineConfiguration;

import java.lang.ref.WeakReference;

/**
 * Base of the SDK's module managers: the app's context, the resumed activity and the online
 * configuration, all set by MileRix.
 *
 */
public abstract class MileRixModuleManagerBase {

    static Context context;
    static WeakReference<Activity> resumedActivity = new WeakReference<Activity>(null);
    static APOnlineConfiguration onlineConfiguration = new APOnlineConfiguration();

    public static Context getContext() {
        return context;
    }

    /**
     * The activity currently resumed, null when none is.
     */
    public static Activity getActivity() {
        return resumedActivity.get();
    }

    /**
     * Runs the given code on the main thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * The configuration fetched from the web service; empty until it has arrived.
     */
    public static APOnlineConfiguration getOnlineConfiguration() {
        return onlineConfiguration;
    }

    public void stop() {
    }

    public void clearCache() {
    }
}
