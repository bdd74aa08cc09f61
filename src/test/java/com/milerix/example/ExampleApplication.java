package com.milerix.example;

import android.app.Application;

import com.milerix.MileRix;
import com.milerix.manager.ws.APWSManager;

import fr.caldano.conf.APConfiguration;

/**
 * The example host app: its configuration for the SDK, and the SDK's start.
 * The system property milerix.ws points the SDK at a web service, e.g. the stand-in in stubs/.
 */
@APConfiguration(appName = "example", appkey = "example-key", projectID = "123456789",
        notificationIcon = android.R.drawable.ic_dialog_info, myActivity = ExampleActivity.class)
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        APWSManager.setBaseUrl(System.getProperty("milerix.ws"));
        MileRix.getInstance().init(this);
    }
}
