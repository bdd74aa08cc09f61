/*
 * Exercises APWSManager.doRequest with SDK string requests whose listener writes each callback, in
 * order, into a shared list. A path the server has no data for must give doBefore, then onError
 * with 404, then doAfter, and must add an entry to the request stack. With no active network, only
 * onNoConnection may be called, with no before or after hooks. Tests compare the whole event list,
 * so an extra or reordered callback fails them.
 */
package com.milerix.manager.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.milerix.SdkTestBase;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APWSManagerTest extends SdkTestBase {
    /**
     * JUnit 4 makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();

    private APWSStringRequest request(String path) {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, path);
        request.setIsSdkRequest(true);
        request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
            @Override
            public void onResponse(APWSRequest request, String response) {
                events.add("response " + response);
            }

            @Override
            public void onError(APWSRequest request, int httpCode, String responseContent) {
                events.add("error " + httpCode);
            }

            @Override
            public void onNoConnection(APWSRequest request) {
                events.add("no connection");
            }

            @Override
            public void doBefore(APWSRequest request) {
                events.add("before");
            }

            @Override
            public void doAfter(APWSRequest request) {
                events.add("after");
            }
        });
        return request;
    }

    @Test
    public void anHttpErrorGoesToOnErrorAndIntoTheStack() throws Exception {
        APWSManager.doRequest(request("/v4/sdk/missing/"));
        // "after" is the last callback expected, so waiting for it means the other events are
        // already recorded.
        waitFor(() -> events.contains("after"));
        assertEquals(List.of("before", "error 404", "after"), events);

        // the init's request for the configuration may end before or after this one
        assertEquals(1, new JSONArray(APWSManager.getStackJSON(1)).length());
        // Both requests may be in the stack by now, so the 404 entry is matched as a substring;
        // the JSON text escapes each slash as \/.
        assertTrue(APWSManager.getStackJSON(2).contains("\"method\":\"GET\",\"path\":\"\\/v4\\/sdk\\/missing\\/\",\"status\":404}"));
    }

    @Test
    public void offlineRequestsReportNoConnection() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the device appears offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        APWSManager.doRequest(request("/v4/sdk/dialog/"));
        settle();
        // The list holds only this entry, so the offline path skips doBefore and doAfter as well.
        assertEquals(List.of("no connection"), events);
    }
}
