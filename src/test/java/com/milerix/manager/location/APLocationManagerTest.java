/*
 * Tests the location module with a simulated GPS fix. With the fine-location permission granted,
 * the module registers a listener. The first fix is posted to "/v4/sdk/location/" together with
 * the app key and the device uid, both encoded, and is then kept as the current location. Without
 * the permission, no listener is registered at all.
 */
package com.milerix.manager.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.milerix.MileRix;
import com.milerix.SdkTestBase;
import com.milerix.util.APBase64;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APLocationManagerTest extends SdkTestBase {

    @Test
    public void theFirstFixIsPostedAndStored() {
        Application app = RuntimeEnvironment.getApplication();
        // This grant is what makes the module register a listener; the second test leaves it out.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        APLocationManager.start(0);
        // Registration runs on the main looper, so it must happen before the fix is simulated, or
        // the fix reaches no listener.
        shadowOf(Looper.getMainLooper()).idle();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.85);
        fix.setLongitude(2.35);
        fix.setAccuracy(5f);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);

        Map<String, String> post = awaitPost("/v4/sdk/location/");
        // Values are posted as decimal strings: 48.85 stays "48.85", and the float accuracy 5f
        // becomes "5.0".
        assertEquals("48.85", post.get("lat"));
        assertEquals("2.35", post.get("lng"));
        assertEquals("5.0", post.get("accuracy"));
        assertEquals("gps", post.get("provider"));
        // The key is compared with a fixed encoded string rather than with the plain app key.
        assertEquals("ZXhhbXBsZS1rZXk=", post.get("key"));
        // The uid changes with each run, so the expected value is built with the same APBase64
        // encoding.
        assertEquals(APBase64.encodeStrtoStr(MileRix.getInstance().getLocalConfiguration().getDeviceuid()), post.get("deviceuid"));
        // The flag may be set after the post is sent, so the test waits for it separately.
        waitFor(() -> APLocationManager.existsLocation);
        // A delta of 0 demands the exact latitude that was simulated.
        assertEquals(48.85, APLocationManager.getCurrentLocation().getLatitude(), 0);
    }

    @Test
    public void withoutThePermissionNothingIsRequested() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        APLocationManager.start(0);
        shadowOf(Looper.getMainLooper()).idle();
        // No permission means the LocationManager has no update listeners after start.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
