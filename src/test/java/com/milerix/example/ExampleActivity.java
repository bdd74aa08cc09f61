/*
 * Host screen for the SDK modules. It shows one TextView that is filled once the French text map
 * has downloaded, then starts the location, dialog, note and poll modules with different
 * arguments. It opens a stats session on each resume and sends it on each pause.
 */
package com.milerix.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.milerix.manager.dialog.APDialogManager;
import com.milerix.manager.location.APLocationManager;
import com.milerix.manager.note.APNoteManager;
import com.milerix.manager.sondage.APPollManager;
import com.milerix.manager.stats.APStatsManager;
import com.milerix.manager.text.APTextManager;

/**
 * The example app's screen: it starts the SDK's modules, one after the other.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView welcome = new TextView(this);
        setContentView(welcome);

        // The download runs asynchronously, so the TextView stays empty until downloadFinished
        // reads the "welcome" key from the fresh map.
        APTextManager.setTextHashMap("fr", new APTextManager.APTextManagerCallback() {
            @Override
            public void downloadBegin() {
            }

            @Override
            public void downloadFinished() {
                welcome.setText(APTextManager.stringForKey("welcome"));
            }
        });
        // Each module gets its own argument here; the tests call the same start methods with 0.
        APLocationManager.start(1);
        APDialogManager.start(2);
        APNoteManager.start(4);
        APPollManager.start(6);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is started before the path is registered, so the path line belongs to this
        // session.
        APStatsManager.processStartStats();
        APStatsManager.registerPathInMileRix("ExampleActivity", "resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause sends what the session gathered, which is why pausing the screen in
        // ExampleRun produces a stats post.
        APStatsManager.sendStats();
    }
}
