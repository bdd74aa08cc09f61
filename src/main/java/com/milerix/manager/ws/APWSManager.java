/*
 * Sends every web-service call through one Volley queue, built on first use. doRequest checks
 * connectivity, wraps an APWSRequest in a Volley StringRequest whose URL comes from buildUrl, and
 * routes the outcome back to the request's listener. A parsed body goes to onResponse, while HTTP
 * and parse failures go to onError, and doAfter follows either one. Each answered call is also
 * kept in an in-memory history of at most 100 entries, readable as JSON through getStackJSON. The
 * default base address and the SDK parameters come from the local configuration, so MileRix.init
 * must have run before the first request.
 */
package com.milerix.manager.ws;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milerix.MileRix;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APBase64;
import com.milerix.util.APNetworkUtils;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the requests to the MileRix web service with Volley; the listeners are called on the main
 * thread.
 *
 */
public class APWSManager extends MileRixModuleManagerBase {

    /**
     * HTTP methods of the web service.
     */
    public enum HttpMethod {
        GET,
        POST
    }

    /**
     * Upper bound on requestStack: record drops the oldest entry as soon as a new one pushes the
     * size past this.
     */
    private static final int STACK_SIZE = 100;
    private static String baseUrl;
    private static RequestQueue requestQueue;
    // the requests sent, oldest first, each as {"time","method","path","status"}
    private static final LinkedList<JSONObject> requestStack = new LinkedList<JSONObject>();

    /**
     * Sets the web service's address, e.g. "http://127.0.0.1:8080"; null gives back the default,
     * https://sdk-[appName].ws-panel.example
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    private static String getBaseUrl() {
        if (baseUrl != null) {
            return baseUrl;
        }
        // Rebuilt from the app name on each call, so it follows the current local configuration.
        return "https://sdk-" + MileRix.getInstance().getLocalConfiguration().getAppName() + ".ws-panel.example";
    }

    /**
     * Sends a request whose outcome nobody listens to.
     */
    public static void doRequest(HttpMethod method, String path, Map<String, String> getParams, Map<String, String> postParams) {
        // Always marked as an SDK request, so buildUrl adds the key and the device uid.
        APWSStringRequest request = new APWSStringRequest(method, path);
        request.setIsSdkRequest(true);
        if (getParams != null) {
            request.getGetParams().putAll(getParams);
        }
        request.setPostParams(postParams);
        doRequest(request);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void doRequest(final APWSRequest request) {
        final OnAPWSCallListener listener = request.getOnAPWSCallListener();
        // With no network nothing is queued and neither doBefore nor doAfter is called; only
        // onNoConnection runs.
        if (!APNetworkUtils.isConnected(getContext())) {
            if (listener != null) {
                listener.onNoConnection(request);
            }
            return;
        }

        // A one-slot array lets the Volley subclass below pass the status code to the success
        // listener, because Volley calls parseNetworkResponse before it delivers the response.
        final int[] status = new int[1];
        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Recorded before the listener runs, whether or not a listener is set.
                record(request, status[0]);
                if (listener != null) {
                    Object parsed;
                    try {
                        parsed = request.parseResponse(response);
                    } catch (JSONException e) {
                        listener.onError(request, status[0], response);
                        listener.doAfter(request);
                        return;
                    }
                    listener.onResponse(request, parsed);
                    listener.doAfter(request);
                }
            }
        };
        Response.ErrorListener onFailure = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // 0 means no HTTP response came back at all, and the error's text then stands in
                // for the body.
                int httpCode = response == null ? 0 : response.statusCode;
                record(request, httpCode);
                if (listener != null) {
                    listener.onError(request, httpCode, response == null ? String.valueOf(error) : new String(response.data, StandardCharsets.UTF_8));
                    listener.doAfter(request);
                }
            }
        };
        // Only POST maps to a Volley POST; any other method value is sent as GET.
        int method = request.getMethod() == HttpMethod.POST ? Request.Method.POST : Request.Method.GET;
        StringRequest volleyRequest = new StringRequest(method, buildUrl(request), onSuccess, onFailure) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these form-encoded as the body of a POST and does not read them for
                // a GET.
                return request.getPostParams();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                status[0] = response.statusCode;
                return super.parseNetworkResponse(response);
            }
        };
        // Requests are cacheable unless setShouldUseCache(false) was called, and that turns off
        // Volley's response cache for this call.
        volleyRequest.setShouldCache(request.shouldUseCache());

        if (listener != null) {
            // Runs on the calling thread, just before the request is queued.
            listener.doBefore(request);
        }
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext());
        }
        requestQueue.add(volleyRequest);
    }

    /**
     * The custom domain (or the web service's address), the path, then the GET parameters, and
     * for an SDK request the app's key and the device uid in Base64.
     */
    private static String buildUrl(APWSRequest<?> request) {
        // Copies the request's GET parameters, so the SDK keys added next never reach the
        // request's own map.
        LinkedHashMap<String, String> query = new LinkedHashMap<String, String>(request.getGetParams());
        if (request.isSdkRequest()) {
            APLocalConfiguration configuration = MileRix.getInstance().getLocalConfiguration();
            // These overwrite any "key" or "deviceuid" parameter that the request already set.
            query.put("key", APBase64.encodeStrtoStr(configuration.getAppKey()));
            query.put("deviceuid", APBase64.encodeStrtoStr(configuration.getDeviceuid()));
        }
        StringBuilder url = new StringBuilder(request.getCustomDomain() != null ? request.getCustomDomain() : getBaseUrl());
        url.append(request.getPath());
        for (Map.Entry<String, String> param : query.entrySet()) {
            // Picks the separator for each parameter: "?" when the URL has none yet, nothing when
            // it already ends in "?" or "&", and "&" otherwise. With path "/x?" and parameters a=1
            // then b=2, the URL becomes "/x?a=1&b=2".
            char last = url.charAt(url.length() - 1);
            url.append(url.indexOf("?") < 0 ? "?" : (last == '?' || last == '&' ? "" : "&"));
            // Uri.encode escapes both key and value, so "a b" goes out as "a%20b".
            url.append(Uri.encode(param.getKey())).append('=').append(Uri.encode(param.getValue()));
        }
        return url.toString();
    }

    private static void record(APWSRequest<?> request, int httpCode) {
        JSONObject entry = new JSONObject();
        try {
            // The time is stored in seconds since the epoch.
            entry.put("time", System.currentTimeMillis() / 1000L);
            entry.put("method", request.getMethod().name());
            entry.put("path", request.getPath());
            entry.put("status", httpCode);
        } catch (JSONException e) {
            // An entry that cannot be built is simply not recorded.
            return;
        }
        // Every access to the list goes through this lock, which getStackJSON shares.
        synchronized (requestStack) {
            requestStack.add(entry);
            if (requestStack.size() > STACK_SIZE) {
                requestStack.removeFirst();
            }
        }
    }

    /**
     * The last requests sent, oldest first, as a JSON array string.
     *
     * @param count How many requests at most
     */
    public static String getStackJSON(int count) {
        synchronized (requestStack) {
            // subList is a view of the list, so it is turned into JSON inside the lock. With 5
            // entries and count 3, the slice is entries 2 to 4, and a count above the size takes
            // all of them.
            List<JSONObject> last = requestStack.subList(Math.max(0, requestStack.size() - count), requestStack.size());
            return new JSONArray(last).toString();
        }
    }
}
