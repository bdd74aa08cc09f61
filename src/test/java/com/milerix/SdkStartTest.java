/*
 * Checks what the example Application's start leaves behind before each test. The annotation's
 * values land in the local configuration, and the launch counter in preferences goes up by one per
 * init. The online configuration arrives in the background, and the current activity is tracked
 * across resume and pause. The second test shows that the device uid survives a repeated init and
 * that reinitIfNeeded counts no second launch.
 */
package com.milerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;

import com.milerix.example.ExampleActivity;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.util.APPrefUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SdkStartTest extends SdkTestBase {

    @Test
    public void initFillsTheConfigurationCountsTheLaunchAndFetchesTheOnlineOne() {
        APLocalConfiguration configuration = MileRix.getInstance().getLocalConfiguration();
        assertEquals("example", configuration.getAppName());
        assertEquals("example-key", configuration.getAppKey());
        assertEquals("1.2.0", configuration.getAppVersion());
        assertEquals("123456789", configuration.getGoogleProjectID());
        assertEquals(android.R.drawable.ic_dialog_info, configuration.getPushIcon());
        assertSame(ExampleActivity.class, configuration.getMyActivity());
        // Robolectric builds a fresh Application for each test, so init has run once and the
        // counter reads 1; 0 is only the default for a missing key.
        assertEquals(1, APPrefUtils.readInteger("cpt_lancement", 0));

        // The online configuration is fetched off the main thread, so the test idles the main
        // looper until the note component is filled.
        waitFor(() -> MileRixModuleManagerBase.getOnlineConfiguration().getComponents().getNote() != null);
        assertEquals("Notez l'application", MileRixModuleManagerBase.getOnlineConfiguration().getComponents().getNote().getConf().getTxtNote());

        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        assertSame(controller.get(), MileRixModuleManagerBase.getActivity());
        controller.pause();
        // Pausing clears the tracked activity, so modules find no screen to show on between
        // activities.
        assertNull(MileRixModuleManagerBase.getActivity());
    }

    @Test
    public void theDeviceUidIsKeptAndReinitRunsOnlyOnce() {
        Application app = RuntimeEnvironment.getApplication();
        String uid = MileRix.getInstance().getLocalConfiguration().getDeviceuid();
        assertNotNull(uid);

        // The SDK is already started here, so reinitIfNeeded leaves the counter at 1.
        MileRix.getInstance().reinitIfNeeded(app);
        assertEquals(1, APPrefUtils.readInteger("cpt_lancement", 0));

        MileRix.getInstance().init(app);
        // A direct init counts again, so 1 becomes 2, yet the uid read next is still the one
        // stored first.
        assertEquals(2, APPrefUtils.readInteger("cpt_lancement", 0));
        assertEquals(uid, MileRix.getInstance().getLocalConfiguration().getDeviceuid());
    }
}
