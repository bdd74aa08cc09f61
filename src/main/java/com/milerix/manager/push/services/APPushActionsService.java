/*
 * Runs push click actions on a worker thread: each delivered intent first makes sure the SDK
 * singleton is initialised for this application, then its action is logged and the intent is
 * passed to APPushManager.processPushActions.
 */
package com.milerix.manager.push.services;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.milerix.MileRix;
import com.milerix.manager.push.APPushManager;

/**
 * General IntentService to handle push clicks
 *
 */
public class APPushActionsService extends IntentService {

    public APPushActionsService() {
        super(APPushActionsService.class.getCanonicalName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MileRix.getInstance().reinitIfNeeded((Application) getApplicationContext());
        Log.d("PUSH", "onHandleIntent: " + intent.getAction());
        APPushManager.processPushActions(intent);
    }
}
