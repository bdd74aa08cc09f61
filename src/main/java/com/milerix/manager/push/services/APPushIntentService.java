/*
 * Receives GCM callbacks and routes them to APPushManager: messages go to processPush, a new
 * registration id is sent to the server, and unregistering sends the literal string "unregistered"
 * in its place; errors are only logged.
 */
package com.milerix.manager.push.services;

import android.content.Context;
import android.content.Intent;

import com.milerix.manager.push.APPushManager;
import com.milerix.util.APLog;
import com.google.android.gcm.GCMBaseIntentService;

public class APPushIntentService extends GCMBaseIntentService {

    public APPushIntentService() {
        // The project ID is read when the service is constructed and passed to
        // GCMBaseIntentService.
        super(APPushManager.getGoogleProjectID());
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        APPushManager.processPush(context, intent);
    }

    @Override
    protected void onError(Context context, String s) {
        APLog.printAPLog(APPushManager.class, "GCM erreur");
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        APPushManager.sendRegistrationToServer("unregistered");
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        APPushManager.sendRegistrationToServer(regId);
    }
}
