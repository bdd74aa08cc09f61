/*
 * Handles push messages in two steps. processPush stores the message, link and third extra in the
 * preferences and posts a notification whose click starts APPushActionsService. processPushActions
 * ignores its intent and starts APPushDialog from the shared context. sendRegistrationToServer
 * posts the registration token to the web service. The project id and the notification icon come
 * from the local configuration, so MileRix.init must have run in the process first.
 */
package com.milerix.manager.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.milerix.MileRix;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.push.services.APPushActionsService;
import com.milerix.manager.ws.APWSManager;
import com.milerix.util.APPrefUtils;

import java.util.LinkedHashMap;

import fr.caldano.push.APPushDialog;

/**
 * Push messages: registration with the web service, the notification, and the popin its click
 * opens.
 *
 */
public class APPushManager extends MileRixModuleManagerBase {

    private static final String CHANNEL_ID = "milerix_push";

    public static String getGoogleProjectID() {
        return MileRix.getInstance().getLocalConfiguration().getGoogleProjectID();
    }

    /**
     * Keeps the message for the popin and posts its notification.
     *
     * @param intent The GCM message, with the extras msg, url and original
     */
    public static void processPush(Context context, Intent intent) {
        String message = intent.getStringExtra("msg");
        String url = intent.getStringExtra("url");
        APPrefUtils.writeString("appush_msg", message);
        // A missing url is stored as "0" rather than as null.
        APPrefUtils.writeString("appush_url", url != null ? url : "0");
        APPrefUtils.writeString("appush_original", intent.getStringExtra("original"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8.0, notifications need a channel. Creating it again on each push is
        // allowed, because the system keeps one channel per id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every push reuse one PendingIntent that
        // carries no extras.
        PendingIntent onClick = PendingIntent.getService(context, 0, new Intent(context, APPushActionsService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message)
                .setSmallIcon(MileRix.getInstance().getLocalConfiguration().getPushIcon())
                .setContentIntent(onClick)
                .setAutoCancel(true);
        // Every push uses id 0, so a new message replaces the previous notification instead of
        // stacking.
        manager.notify(0, builder.build());
    }

    /**
     * Opens the popin of the last push message.
     */
    public static void processPushActions(Intent intent) {
        Intent dialog = new Intent(getContext(), APPushDialog.class);
        // NEW_TASK is needed because the start comes from the application context, not from an
        // activity.
        dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(dialog);
    }

    /**
     * Sends the GCM registration id to the web service.
     */
    public static void sendRegistrationToServer(String regId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("token", regId);
        // Sent with no listener as an SDK request, so the app key and device uid are added to the
        // URL and the outcome is not reported.
        APWSManager.doRequest(APWSManager.HttpMethod.POST, "/v4/sdk/push/", null, params);
    }
}
