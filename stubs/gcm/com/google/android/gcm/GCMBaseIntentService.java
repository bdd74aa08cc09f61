/*
 * Stand-in for the GCMBaseIntentService of Google's GCM client library, which no registry serves:
 * only what the SDK uses. It calls the callback that matches the GCM intent's action.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + Arrays.toString(senderIds));
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        // This stub hands every RECEIVE intent to onMessage; the GCM library sends deleted-message
        // notices to onDeletedMessages instead and also manages a wake lock.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            onMessage(this, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                onRegistered(this, registrationId);
            } else if (unregistered != null) {
                onUnregistered(this, unregistered);
            } else {
                onError(this, intent.getStringExtra("error"));
            }
        }
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);
}
