/*
 * Collects usage stats in three in-memory lists (session opens, events and screen paths), persists
 * them to shared preferences and uploads them. Each entry is a JSON array string, and each list is
 * stored as a JSON list of these strings under "PREFS_STATS_ARRAY_" plus its key.
 * processStartStats records a start timestamp and reloads the stored lines. processEndStats turns
 * the start/stop pair into an open line and saves all lists. sendStats ends any open session, then
 * posts the stored lines, which are cleared on success and reloaded on error.
 */
package com.milerix.manager.stats;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APLog;
import com.milerix.util.APNetworkUtils;
import com.milerix.util.APPrefUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APStatsManager extends MileRixModuleManagerBase {

    // stats update
    public static List<String> eventArray = new ArrayList<String>();
    /**
     * These lists are replaced by new objects in saveArrays and processStartStats, so a reference
     * held elsewhere goes stale.
     */
    public static List<String> openArray = new ArrayList<String>();
    public static List<String> parcoursArray = new ArrayList<String>();

    // keys of the stat arrays saved in shared preferences
    private static final String KEY_OPEN = "open";
    private static final String KEY_EVENT = "event";
    private static final String KEY_PARCOURS = "parcours";

    /**
     * On success, all three stored arrays are reset to empty JSON lists.
     */
    private static OnAPWSCallListener<String> mOnStatsResultListener = new OnAPWSCallListener<String>() {

        @Override
        public void onResponse(APWSRequest request, String response) {
            APLog.printAPLog(APStatsManager.class, response);
            clearSavedArrays();
        }

        @Override
        public void onError(APWSRequest request, int httpCode, String responseContent) {
            // On failure, the stored lines are taken back into the in-memory lists, which empties
            // storage. They are written back right away only when no session is open; otherwise
            // they stay in memory until the next saveArrays.
            super.onError(request, httpCode, responseContent);
            APLog.printAPLog(APStatsManager.class, "Echec de l'envoi des stats : nouvelle tentative au prochain lancement");
            eventArray.addAll(loadArray(KEY_EVENT));
            openArray.addAll(loadArray(KEY_OPEN));
            parcoursArray.addAll(loadArray(KEY_PARCOURS));

            if (!isStarted() && !isStopped()) {
                saveArrays();
            }
        }

        @Override
        public void onNoConnection(APWSRequest request) {
            super.onNoConnection(request);
        }


    };

    public static void sendStats() {

        // A session counts as open when start_timestamp is set and stop_timestamp isn't; ending it
        // here adds its open line and saves all lists before the upload reads storage.
        if (isStarted() && !isStopped()) {
            processEndStats();
        }

        // Without a connection nothing is sent, and the lines stay stored.
        if (APNetworkUtils.isConnected(getContext())) {
            sendSavedStats();
        }
    }

    private static void sendSavedStats() {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.POST, "/v4/sdk/stat/");
        request.setIsSdkRequest(true);
        request.setShouldUseCache(false);
        request.setOnAPWSCallListener(mOnStatsResultListener);
        // The payload is built from the stored lines, which stay stored until the reply.
        request.addPostParam("data", makeSessionJSONArray());
        request.addPostParam("last_requests", APWSManager.getStackJSON(15));
        APWSManager.doRequest(request);
    }

    public static void processStartStats() {

        // openArray and parcoursArray are replaced by the stored lines, while stored events are
        // appended to the events already in memory; each of these reads empties its stored array.
        openArray = loadArray(KEY_OPEN);
        eventArray.addAll(loadArray(KEY_EVENT)); /* Add old events which failed */
        parcoursArray = loadArray(KEY_PARCOURS);

        // Timestamps are whole seconds: a currentTimeMillis of 12345 gives 12.
        long startTime = System.currentTimeMillis() / 1000L;

        APPrefUtils.writeLong("start_timestamp", startTime);
    }

    public static void processEndStats() {
        // Only a started session produces an open line; the lists are saved either way.
        if (isStarted()) {
            long stopTime = System.currentTimeMillis() / 1000L;
            APPrefUtils.writeLong("stop_timestamp", stopTime);
            registerOpenInMileRix();
        } else {
            APLog.printAPLog(APStatsManager.class, "Can't stop stats before start it!");
        }

        saveArrays();
    }


    private static boolean isStarted() {
        // Zero means unset, because registerOpenInMileRix resets both timestamps to 0.
        return APPrefUtils.readLong("start_timestamp", 0) != 0;
    }

    private static boolean isStopped() {
        return APPrefUtils.readLong("stop_timestamp", 0) != 0;
    }

    public static long getStartTime() {
        return APPrefUtils.readLong("start_timestamp", 0);
    }

    public static long getSessionDuration() {
        long now = System.currentTimeMillis() / 1000L;
        long start = getStartTime();
        // For example, start 1000 and now 1060 gives 60 seconds; the result is 0 when no session
        // has started.
        if (start == 0) {
            return 0;
        }
        return now - start;
    }

    private static void registerOpenInMileRix() {
        final long fermeture = APPrefUtils.readLong("stop_timestamp", 0);
        final long ouverture = APPrefUtils.readLong("start_timestamp", 0);

        String statsTime = formatJSONOpenline(ouverture, fermeture);
        openArray.add(statsTime);

        // Resetting both timestamps marks the session closed, so isStarted and isStopped are false
        // until the next processStartStats.
        APPrefUtils.writeLong("stop_timestamp", 0);
        APPrefUtils.writeLong("start_timestamp", 0);
    }

    public static void registerEventInMileRix(final String actionName) {


        String statsEvent = formatJSONEventline(actionName);
        eventArray.add(statsEvent);
    }

    public static void registerPathInMileRix(final String viewName, final String actionName) {

        // old_view holds the view from the previous call, or "" on the first call, so each path
        // line links the previous view to the current one.
        String oldView = APPrefUtils.readString("old_view", "");

        String statsParcours = formatJSONParcoursline(actionName, viewName, oldView);
        parcoursArray.add(statsParcours);


        APPrefUtils.writeString("old_view", viewName);

    }

    /**
     * An open line holds both timestamps as numbers, for example [1000,1060].
     */
    private static String formatJSONOpenline(long ouverture, long fermeture) {
        JSONArray array = new JSONArray();
        array.put(ouverture);
        array.put(fermeture);

        APLog.printAPLog(APStatsManager.class, "nouvelle open stat : " + array.toString());
        return array.toString();

    }

    private static String formatJSONEventline(final String actionName) {
        // The event time is put in as a string, so a line looks like ["1060","login"].
        final String time = String.valueOf(System.currentTimeMillis() / 1000L);
        JSONArray array = new JSONArray();
        array.put(time);
        array.put(actionName);

        APLog.printAPLog(APStatsManager.class, "nouvelle event stat : " + array.toString());
        return array.toString();

    }

    /**
     * Path lines hold the time, the previous view, the current view and the action, in that order.
     */
    private static String formatJSONParcoursline(final String actionName, final String viewName, final String oldview) {
        final String time = String.valueOf(System.currentTimeMillis() / 1000L);
        JSONArray array = new JSONArray();
        array.put(time);
        array.put(oldview);
        array.put(viewName);
        array.put(actionName);

        APLog.printAPLog(APStatsManager.class, "nouvelle parcours stat : " + array.toString());
        return array.toString();

    }

    public static String makeSessionJSONArray() {
        JSONArray array = new JSONArray();

        // The payload is an array of three one-key objects, for open, event and parcours in that
        // order.
        array.put(makeJSONObject(KEY_OPEN));
        array.put(makeJSONObject(KEY_EVENT));
        array.put(makeJSONObject(KEY_PARCOURS));

        APLog.printAPLog(APStatsManager.class, "MAKE JSONARRAY : " + array.toString());
        return array.toString();
    }


    public static JSONObject makeJSONObject(String key) {
        // Reads the stored lines only, not the in-memory lists, and leaves them stored.
        List<String> array = loadArray(key, false);

        JSONObject jObject = new JSONObject();

        try {
            JSONArray jArray = new JSONArray();

            for (String ligne : array) {
                // Each stored line is parsed back into a JSONArray so it is sent as nested JSON
                // rather than as a string. The key is put only after the loop, so one malformed
                // line leaves the object empty.
                jArray.put(new JSONArray(ligne));
            }
            jObject.put(key, jArray);

        } catch (JSONException e) {
            APLog.printAPLog(APStatsManager.class, "Impossible de faire JSONObject");
        }
        return jObject;
    }


    public static void clearSavedArrays() {
        APLog.printAPLog(APStatsManager.class, "Réinitilisation des tableaux de stats");
        // Writes "[]" rather than removing the keys, so later reads parse to empty lists.
        APPrefUtils.writeString("PREFS_STATS_ARRAY_" + KEY_OPEN, "[]");
        APPrefUtils.writeString("PREFS_STATS_ARRAY_" + KEY_EVENT, "[]");
        APPrefUtils.writeString("PREFS_STATS_ARRAY_" + KEY_PARCOURS, "[]");
    }

    public static void saveArrays() {
        APLog.printAPLog(APStatsManager.class, "sauvegarde des tableaux de APStats");

        APLog.printAPLog(APStatsManager.class, "OPEN = " + openArray.size());
        APLog.printAPLog(APStatsManager.class, "EVENT = " + eventArray.size());
        APLog.printAPLog(APStatsManager.class, "PARCOURS = " + parcoursArray.size());

        // Each list is replaced after saving, and the lock is held on the old list object.
        // The lines already stored under that key are saved first, ahead of the list's own.
        synchronized (parcoursArray) {
            // For example, stored lines [a] and in-memory lines [b] are saved as [a, b].
            parcoursArray.addAll(0, loadArray(KEY_PARCOURS, false));
            saveArray(KEY_PARCOURS, parcoursArray);
            parcoursArray = new ArrayList<String>();
        }
        synchronized (eventArray) {
            eventArray.addAll(0, loadArray(KEY_EVENT, false));
            saveArray(KEY_EVENT, eventArray);
            eventArray = new ArrayList<String>();
        }
        synchronized (openArray) {
            openArray.addAll(0, loadArray(KEY_OPEN, false));
            saveArray(KEY_OPEN, openArray);
            openArray = new ArrayList<String>();
        }
    }

    private static List<String> loadArray(String key) {
        return loadArray(key, true);
    }

    private static List<String> loadArray(String key, boolean consume) {
        List<String> array;
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = APPrefUtils.readString("PREFS_STATS_ARRAY_" + key, "");

            array = mapper.readValue(json, new TypeReference<List<String>>() {
            });
            // A consuming read empties the stored array to "[]" after a successful parse, so each
            // line is returned once.
            if (consume) {
                APPrefUtils.writeString("PREFS_STATS_ARRAY_" + key, "[]");
            }
        } catch (Exception e) {

            // Any read or parse failure gives an empty list, and storage is left unchanged.
            array = new ArrayList<String>();

        }

        return array;
    }

    /**
     * The whole list overwrites the stored value; if serialization fails, the error is logged and
     * the old value stays.
     */
    public static void saveArray(String key, List<String> array) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            String json = mapper.writeValueAsString(array);
            APPrefUtils.writeString("PREFS_STATS_ARRAY_" + key, json);
        } catch (Exception e) {
            APLog.printError(APStatsManager.class, e);
        }

    }


}
