/*
 * Stand-in for the GCMBroadcastReceiver of Google's GCM client library, which no registry serves:
 * only what the SDK uses. It hands each GCM intent to the service the subclass names.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    /**
     * Name of the GCMBaseIntentService class that handles the intents.
     */
    protected abstract String getGCMIntentServiceClassName(Context context);
}
