/*
 * Tests how stats lines become posts to "/v4/sdk/stat/". The data field is a JSON array of three
 * objects, open, event and parcours in that order, and last_requests holds recent web service
 * calls. A send that fails keeps the lines in preferences and merges them into the next send. With
 * no network, lines added around a send and an end call stay stored.
 */
package com.milerix.manager.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.milerix.SdkTestBase;
import com.milerix.manager.ws.APWSManager;
import com.milerix.util.APPrefUtils;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APStatsManagerTest extends SdkTestBase {

    @Test
    public void aSessionIsPostedWithItsLinesAndTheLastRequests() throws Exception {
        // The configuration request must be in the request stack before sending, or last_requests
        // would not contain "conf".
        waitFor(() -> APWSManager.getStackJSON(15).contains("conf"));
        APStatsManager.processStartStats();
        APStatsManager.registerEventInMileRix("achat");
        APStatsManager.registerPathInMileRix("Panier", "ouvrir");
        APStatsManager.sendStats();

        Map<String, String> post = awaitPost("/v4/sdk/stat/");
        JSONArray data = new JSONArray(post.get("data"));
        JSONArray open = data.getJSONObject(0).getJSONArray("open");
        assertEquals(1, open.length());
        // Each open row starts with a positive number.
        assertTrue(open.getJSONArray(0).getLong(0) > 0);
        assertTrue(data.getJSONObject(1).getJSONArray("event").toString().contains("\"achat\"]"));
        JSONArray path = data.getJSONObject(2).getJSONArray("parcours").getJSONArray(0);
        // Element 0 of the parcours row is left out; elements 1 to 3 are an empty string, the
        // screen name and the action.
        assertEquals("[\"\",\"Panier\",\"ouvrir\"]", new JSONArray().put(path.get(1)).put(path.get(2)).put(path.get(3)).toString());
        assertTrue(new JSONArray(post.get("last_requests")).toString().contains("conf"));
    }

    @Test
    public void aFailedSendKeepsTheLinesForTheNextOne() throws Exception {
        // Nothing listens on port 1, so the send fails and is logged with status 0.
        APWSManager.setBaseUrl("http://127.0.0.1:1");
        APStatsManager.processStartStats();
        APStatsManager.registerEventInMileRix("partage");
        APStatsManager.sendStats();
        // The stack is JSON text, where the slash is escaped as "\/", so the pattern contains that
        // escape.
        waitFor(() -> APWSManager.getStackJSON(5).contains("stat\\/\",\"status\":0"));
        // The failed send left the event in the preference "PREFS_STATS_ARRAY_event".
        assertTrue(APPrefUtils.readString("PREFS_STATS_ARRAY_event", "").contains("partage"));

        APWSManager.setBaseUrl(standIn.getUrl());
        APStatsManager.processStartStats();
        APStatsManager.sendStats();
        JSONArray data = new JSONArray(awaitPost("/v4/sdk/stat/").get("data"));
        // Two opens are posted, one from the failed session and one from this start, with the kept
        // "partage" event beside them.
        assertEquals(2, data.getJSONObject(0).getJSONArray("open").length());
        assertTrue(data.getJSONObject(1).toString().contains("\"partage\"]"));
    }

    @Test
    public void anEndWithoutStartKeepsTheStoredLines() {
        // A null active network makes the send stop without posting.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        APStatsManager.processStartStats();
        APStatsManager.registerEventInMileRix("favori");
        APStatsManager.sendStats();
        APStatsManager.registerEventInMileRix("note");
        // processEndStats is called after sendStats, with no processStartStats in between.
        APStatsManager.processEndStats();
        String stored = APPrefUtils.readString("PREFS_STATS_ARRAY_event", "");
        // Both events must still be stored; the stored string is the assertion message when they
        // are not.
        assertTrue(stored, stored.contains("favori") && stored.contains("note"));
    }
}
