/*
 * Covers the older fr.caldano API against the local test server. callAPWSRequest replies reach
 * customURLFinishedDownload or customURLFailedDownload, which store the JSON in two fields that
 * the tests poll. The tests check that Base64 is decoded field by field or for the whole body,
 * that POST values are sent in Base64, and which error shapes count as failures. The remaining
 * tests cover the APBaseUrl builders, loadSavedConfig and APLog filtering. Because the fields are
 * shared, a test resets a field to null before it waits on that field again.
 */
package fr.caldano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.milerix.MileRix;
import com.milerix.SdkTestBase;
import com.milerix.example.ExampleActivity;

import fr.caldano.conf.APConfManager;
import fr.caldano.logs.APLog;
import fr.caldano.wsmanager.APBaseUrl;
import fr.caldano.wsmanager.APWSManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class DeprecatedApiTest extends SdkTestBase {
    private String finished;
    private String failed;

    /**
     * Each call builds a new manager, but all of them write to the same two fields.
     */
    private APWSManager manager(Activity activity) {
        return new APWSManager(activity, new APWSManager.APWSRequestState() {
            @Override
            public void customURLFinishedDownload(String json) {
                finished = json;
            }

            @Override
            public void customURLFailedDownload(String json) {
                failed = json;
            }
        });
    }

    /**
     * Standard Base64 of the UTF-8 bytes, with padding, matching what the SDK is expected to
     * decode or send.
     */
    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void callDecodesTheReplyAndPostsBase64() throws Exception {
        // The activity is fully set up because the manager takes an activity and later shows an
        // alert dialog on it.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Only the title is Base64 here; the number stays plain, and both come back decoded as
        // "Bonjour" and 2.
        serve("ws_news.json", "{\"title\":\"" + base64("Bonjour") + "\",\"count\":2}");
        // Arguments are the server URL, the path, GET parameters (empty), POST parameters (null)
        // and the method.
        manager(activity).callAPWSRequest(standIn.getUrl(), "/ws/news/", new HashMap<>(), null, APWSManager.TypeMethod.GET, false);
        waitFor(() -> finished != null);
        JSONObject news = new JSONObject(finished);
        assertEquals("Bonjour", news.getString("title"));
        assertEquals(2, news.getInt("count"));

        finished = null;
        // This time the whole body is one Base64 string, and it is decoded as a whole before
        // parsing.
        serve("ws_city.json", base64("{\"city\":\"Paris\"}"));
        manager(activity).callAPWSRequest(standIn.getUrl(), "/ws/city/", new HashMap<>(), null, APWSManager.TypeMethod.GET, false);
        waitFor(() -> finished != null);
        assertEquals("Paris", new JSONObject(finished).getString("city"));

        finished = null;
        serve("ws_contact.json", base64("{\"id\":7}"));
        manager(activity).callAPWSRequest(standIn.getUrl(), "/ws/contact/", null, Map.of("nom", "Dupont"), APWSManager.TypeMethod.POST, false);
        // The recorded form field is checked before the reply, and the value arrives as Base64 of
        // "Dupont".
        assertEquals(base64("Dupont"), awaitPost("/ws/contact/").get("nom"));
        waitFor(() -> finished != null);
        assertEquals(7, new JSONObject(finished).getInt("id"));
    }

    @Test
    public void errorsGoToFailedDownload() throws Exception {
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // An error object with a message goes to customURLFailedDownload and also shows the
        // message in an alert dialog.
        serve("ws_error.json", "{\"error\":{\"code\":42,\"message\":\"Oups\"}}");
        manager(activity).callAPWSRequest(standIn.getUrl(), "/ws/error/", new HashMap<>(), null, APWSManager.TypeMethod.GET, false);
        waitFor(() -> failed != null);
        assertTrue(failed.contains("Oups"));
        assertEquals("Oups", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // When "error" is a plain string, the reply is treated as a success. Waiting on finished
        // works because it is still null in this fresh test instance.
        serve("ws_error.json", "{\"error\":\"Service indisponible\"}");
        manager(activity).callAPWSRequest(standIn.getUrl(), "/ws/error/", new HashMap<>(), null, APWSManager.TypeMethod.GET, false);
        waitFor(() -> finished != null);
        assertEquals("Service indisponible", new JSONObject(finished).getString("error"));

        failed = null;
        // The server has no file for /ws/none/, so it answers with an error, and only a fixed
        // generic text reaches the callback.
        manager(activity).callAPWSRequest(standIn.getUrl(), "/ws/none/", new HashMap<>(), null, APWSManager.TypeMethod.GET, false);
        waitFor(() -> failed != null);
        assertEquals("an error occured", failed);

        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        manager(activity).callAPWSRequest(standIn.getUrl(), "/ws/news/", new HashMap<>(), null, APWSManager.TypeMethod.GET, false);
        // Asserted with no wait, so the offline case calls customURLFailedDownload before
        // callAPWSRequest returns.
        assertEquals("connection failed", failed);
    }

    @Test
    public void urlHelpers() {
        // The device uid comes from the local configuration and is Base64-encoded like the other
        // values.
        String credentials = "key=ZXhhbXBsZS1rZXk=&deviceuid=" + base64(MileRix.getInstance().getLocalConfiguration().getDeviceuid());
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", "2");
        // Parameters come in a fixed order: version, key, deviceuid, action, format, then the
        // caller's own parameters in insertion order (hence the LinkedHashMap). Each value is
        // Base64, for example page "2" becomes "Mg==".
        assertEquals("https://example.ws-panel.example/?version=MTIw&" + credentials + "&action=bmV3cw==&format=anNvbg==&page=Mg==",
                APBaseUrl.getBaseUrl("news", params, "json"));
        // With a custom domain, the given prefix is used as is, no version is added, and the null
        // format and parameters are left out.
        assertEquals("https://other.example/?" + credentials + "&action=bmV3cw==",
                APBaseUrl.getBaseUrlWithCustomDomain("https://other.example/?", "news", null, null));
        assertEquals("https://sdk-example.ws-panel.example/?sdkversion=NC4wLjA=&", APBaseUrl.getSDKDomaine());
        assertEquals(Map.of("page", "Mg=="), APBaseUrl.convertMapValuesToBase64(params));
        // A null map gives null, not an empty map.
        assertNull(APBaseUrl.convertMapValuesToBase64(null));
    }

    @Test
    public void loadSavedConfigFillsTheParameters() {
        assertTrue(APConfManager.loadSavedConfig(RuntimeEnvironment.getApplication()));
        assertEquals(ExampleActivity.class, APParameters.getMyActivity());
    }

    @Test
    public void logsAreSilencedByNone() {
        APLog.printAPLog(APLog.SDK.SONDAGE, "visible");
        // SONDAGE entries are logged under the tag "MODULE POLL".
        assertEquals("visible", ShadowLog.getLogsForTag("MODULE POLL").get(0).msg);
        try {
            APLog.setAPLogType(new HashSet<>(List.of(APLog.TypeLog.NONE)));
            APLog.printAPLog(APLog.SDK.SONDAGE, "hidden");
            // With NONE set, the second message is dropped, so only the first entry is there.
            assertEquals(1, ShadowLog.getLogsForTag("MODULE POLL").size());
        } finally {
            // Restored in finally because the log type is set through a static call and would
            // otherwise stay silenced for later tests, even when an assertion fails.
            APLog.setAPLogType(new HashSet<>(List.of(APLog.TypeLog.FULL)));
        }
    }
}
