/*
 * Drives push handling through its Android pieces. A GCM intent given to
 * APPushGcmBroadcastReceiver starts APPushIntentService, which the test then runs itself.
 * Registration and unregistration are posted as a token. A message becomes a notification, its
 * click runs APPushActionsService, and that opens the APPushDialog popin. The popin's neutral
 * button opens APPushWebview, and the whole path yields three tracking posts. Closing the popin or
 * pressing back in the webview opens the configured activity.
 */
package com.milerix.manager.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milerix.SdkTestBase;
import com.milerix.example.ExampleActivity;
import com.milerix.manager.push.services.APPushActionsService;
import com.milerix.manager.push.services.APPushGcmBroadcastReceiver;
import com.milerix.manager.push.services.APPushIntentService;

import java.util.List;
import java.util.stream.Collectors;

import fr.caldano.push.APPushDialog;
import fr.caldano.push.APPushWebview;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class APPushManagerTest extends SdkTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Hands the receiver a GCM intent, then runs the service it starts. */
    private void receive(Intent gcmIntent) {
        new APPushGcmBroadcastReceiver().onReceive(app, gcmIntent);
        // The receiver only asks for the service to start, and Robolectric records that request
        // without running it, so the test reads the intent back and checks it targets
        // APPushIntentService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(APPushIntentService.class.getName(), service.getComponent().getClassName());
        // create followed by startCommand with flags 0 and start id 1 is what the system would do
        // for one start request.
        Robolectric.buildService(APPushIntentService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void registrationAndUnregistrationArePosted() {
        receive(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        // The registration_id extra is posted to "/v4/sdk/push/" as the token field.
        assertEquals("reg-42", awaitPost("/v4/sdk/push/").get("token"));

        // An "unregistered" extra makes the service post the literal token "unregistered".
        receive(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.milerix.example"));
        // Only posts made since this test began are counted, so the first registration's post is
        // index 0 and this one is index 1.
        waitFor(() -> posts("/v4/sdk/push/").size() == 2);
        assertEquals("unregistered", posts("/v4/sdk/push/").get(1).get("token"));
    }

    @Test
    public void aMessageGoesFromNotificationToPopinToWebview() {
        String url = "https://www.example.com/promo";
        // The extras msg, url and original become the notification text, the page to open and the
        // id sent with every tracking post.
        receive(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", "Promo").putExtra("url", url).putExtra("original", "p-1"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("MileRix Example", shadowOf(notification).getContentTitle());
        assertEquals("Promo", shadowOf(notification).getContentText());
        // The icon is the notificationIcon given in the example Application's annotation.
        assertEquals(android.R.drawable.ic_dialog_info, notification.getSmallIcon().getResId());

        // The content intent is a PendingIntent for APPushActionsService; its saved intent is run
        // directly as a service start.
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(APPushActionsService.class, click).create().startCommand(0, 1);
        // The service starts the popin from the Application's context, so the test waits until a
        // started activity is recorded there.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent popinIntent = shadowOf(app).getNextStartedActivity();
        APPushDialog popin = Robolectric.buildActivity(APPushDialog.class, popinIntent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The popin repeats the notification's title and text.
        assertEquals("MileRix Example", shadowOf(dialog).getTitle());
        assertEquals("Promo", shadowOf(dialog).getMessage());

        // The neutral button starts the webview activity from the popin with the URL.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent webviewIntent = shadowOf(popin).getNextStartedActivity();
        APPushWebview webview = Robolectric.buildActivity(APPushWebview.class, webviewIntent).setup().get();
        // The webview activity's content is a layout whose first child is the WebView.
        ViewGroup layout = (ViewGroup) ((ViewGroup) webview.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) layout.getChildAt(0);
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Robolectric loads no page, so onPageFinished is called by hand to produce the URL-load
        // tracking post.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);

        waitFor(() -> posts("/v4/sdk/push/track/").size() == 3);
        // The three posts come from different steps and threads, so they are sorted before
        // comparison; each has the action and original fields, as APPushManager.sendTrackPush
        // builds them.
        List<String> actions = posts("/v4/sdk/push/track/").stream().map(post -> post.get("action") + ":" + post.get("original")).sorted().collect(Collectors.toList());
        assertEquals(List.of("trackpushopen:p-1", "trackpushopenappopen:p-1", "trackpushurlload:p-1"), actions);
    }

    @Test
    public void closeAndBackOpenTheConfiguredActivity() {
        // The popin is built without push extras; only its buttons are tested here.
        APPushDialog popin = Robolectric.buildActivity(APPushDialog.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button starts ExampleActivity, the myActivity of the example Application's
        // annotation.
        assertEquals(ExampleActivity.class.getName(), shadowOf(popin).getNextStartedActivity().getComponent().getClassName());

        ActivityController<APPushWebview> webview = Robolectric.buildActivity(APPushWebview.class).setup();
        // Back in the webview leads to the same activity as the popin's close button.
        webview.get().onBackPressed();
        assertEquals(ExampleActivity.class.getName(), shadowOf(webview.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
