/*
 * Drives the example app by hand for ten simulated seconds rather than asserting anything. Each
 * loop step moves the main looper's clock on by one second and lets background replies arrive. At
 * second 2 it delivers a GPS fix, and it answers every new dialog with its first item and its
 * positive button. At the end it prints the welcome text and every post the local web service
 * received.
 */
package com.milerix.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milerix.stub.MileRixStandIn;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the example app under Robolectric against the stand-in web service and its data in
 * stubs/data, for ten seconds of the app's time, answering each dialog with its first choice, and
 * prints what the SDK showed and posted:
 * mvn -B test -Dtest=ExampleRun -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Unlike SdkTestBase, this class starts its own web service, serves stubs/data in place
     * instead of a copy, and stops the service after the class.
     */
    private static MileRixStandIn standIn;

    @BeforeClass
    public static void startStandIn() throws IOException {
        standIn = new MileRixStandIn(0, Paths.get("stubs/data"));
        // The property must be set before Robolectric creates the Application, whose onCreate
        // reads it; @BeforeClass runs before that.
        System.setProperty("milerix.ws", standIn.getUrl());
    }

    @AfterClass
    public static void stopStandIn() {
        standIn.stop();
    }

    /**
     * Sleeps and idles 25 times, about half a second of real time, so replies from background
     * threads can post to the main looper and be run.
     */
    private static void pump() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Without this grant, the location module registers no listener, as APLocationManagerTest
        // shows, and the fix below would reach nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<ExampleActivity> screen = Robolectric.buildActivity(ExampleActivity.class).setup();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8566);
        fix.setLongitude(2.3522);

        AlertDialog answered = null;
        for (int second = 1; second <= 10; second++) {
            // idleFor advances the looper's clock, so delayed module starts fire as if a second
            // had passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (second == 2) {
                // The fix is simulated only once, at second 2, so the location module sees a
                // single update.
                shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
            }
            pump();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // getLatestAlertDialog keeps returning the last dialog shown, so answered keeps one
            // dialog from being handled again on each later second.
            if (dialog != null && dialog != answered) {
                answered = dialog;
                // Only list dialogs have a ListView; for them the items are printed, for the
                // others the message.
                CharSequence[] items = dialog.getListView() != null ? shadowOf(dialog).getItems() : null;
                System.out.println("EXAMPLE " + second + "s dialog: " + shadowOf(dialog).getTitle() + " | "
                        + (items != null ? Arrays.toString(items) : shadowOf(dialog).getMessage()));
                if (items != null) {
                    shadowOf(dialog).clickOnItem(0);
                }
                // Picking an item may already have closed the dialog, so the positive button is
                // pressed only if the dialog still shows and the button is visible.
                if (dialog.isShowing() && dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                }
                pump();
            }
        }
        // The first child of the content frame is the TextView that ExampleActivity set as its
        // content view.
        TextView welcome = (TextView) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("EXAMPLE screen text: " + welcome.getText());
        // The pause triggers the stats send, and pump gives that post time to reach the web
        // service before the list is printed.
        screen.pause();
        pump();
        for (Map<String, String> post : standIn.getPosts()) {
            System.out.println("EXAMPLE posted: " + post);
        }
    }
}
