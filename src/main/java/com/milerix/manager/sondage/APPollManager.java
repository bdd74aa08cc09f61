/*
 * Fetches polls from the server, picks one at random and shows it in a single-choice dialog, then
 * posts either the answer or a cancellation back. start schedules runManager, which sends a GET
 * request. The response listener parses the polls, stores the chosen one in static state and opens
 * the dialog. The dialog's listeners write and read the static reponse and id_rep fields, which
 * the OK button uses to build the answer request.
 */
package com.milerix.manager.sondage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.sondage.bean.APSondage;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSJSONArrayRequest;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.util.APLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPollManager extends MileRixModuleManagerBase {

    /**
     * Poll drawn at random from the last response; the dialog's OK and cancel buttons read its id.
     */
    private static APSondage sondageChoisi;
    private static ArrayList<APSondage> listeSondage;
    /**
     * Text of the tapped answer, null until an item is tapped; it is used only as a flag that an
     * answer was chosen.
     */
    private static String reponse;
    /**
     * Key of the tapped answer in the poll's answer map, sent as id_sondage_answer.
     */
    private static int id_rep;

    /**
     * Each response replaces the poll list with the polls parsed from it. If an element fails to
     * parse, the polls read before it are kept and the rest are dropped.
     */
    private static OnAPWSCallListener<JSONArray> mOnPollResult = new OnAPWSCallListener<JSONArray>() {

        @SuppressWarnings("unchecked")
        @Override
        public void onResponse(APWSRequest request, JSONArray response) {

            listeSondage = new ArrayList<APSondage>();
            try {
                if (response.length() > 0) {
                    for (int i = 0; i < response.length(); i++) {
                        APSondage sondage = new APSondage((JSONObject) response.get(i));
                        listeSondage.add(sondage);
                    }
                }
            } catch (JSONException e) {
                APLog.printError(APPollManager.class, e);
            }
            if (listeSondage != null && !listeSondage.isEmpty()) {
                Random randomGenerator = new Random();
                // nextInt(size) returns 0 to size-1, so with 3 polls index 0, 1 or 2 may be
                // chosen.
                int i = randomGenerator.nextInt(listeSondage.size());
                sondageChoisi = listeSondage.get(i);
                APLog.printAPLog(APPollManager.class, "Sondage choisi aleatoirement = " + sondageChoisi.getQuestion());
                launchSondage(getActivity());
            }
        }
    };

    /**
     * Start the poll module, pick a poll from the pollservice and display it.
     * Use this method to launch the poll module
     *
     * @param delay the time the module manager should wait before running
     */
    public static final void start(final int delay) {
        // new Handler() binds to the calling thread's Looper, so start must be called from a
        // thread that has one, such as the main thread.
        Handler handler = new Handler();
        // delay is in seconds and is multiplied by 1000 for postDelayed; for example, 5 gives a
        // 5000 ms wait.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(APLog.Type.WARN, APPollManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
                runManager();

            }
        }, delay * 1000);
    }

    protected static void runManager() {
        APWSJSONArrayRequest request = new APWSJSONArrayRequest(APWSManager.HttpMethod.GET, "/v4/sdk/poll/");
        request.setIsSdkRequest(true);
        request.setOnAPWSCallListener(mOnPollResult);
        APWSManager.doRequest(request);
    }

    private static void launchSondage(final Context context) {

        if (sondageChoisi != null) {
            Map<Integer, String> mapRep = sondageChoisi.getMapRep();

            // items and key are parallel arrays filled in the map's iteration order, so a tap on
            // position item maps to the answer text items[item] and its id key[item].
            final CharSequence[] items = new CharSequence[mapRep.size()];
            final int[] key = new int[mapRep.size()];

            int i = 0;
            for (Map.Entry<Integer, String> e : mapRep.entrySet()) {
                items[i] = e.getValue();
                key[i] = e.getKey();
                i++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(sondageChoisi.getQuestion());
            // Item 0 is shown as checked, but reponse and id_rep are set only when an item of this
            // poll is tapped.
            reponse = null;
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    reponse = (String) items[item];
                    id_rep = key[item];
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Pressing OK without tapping an answer sends nothing and shows no toast.
                    if (reponse != null) {
                        envoiReponseSondage(sondageChoisi.getId_sondage(), id_rep);
                        Toast.makeText(context, "Merci d'avoir répondu au sondage !", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // Cancel always posts a cancellation for the chosen poll.
            builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    envoiAnnuleSondage(sondageChoisi.getId_sondage());
                }
            });
            builder.show();
        }
    }

    /* Envoi de la réponse au serveur de l'utilisateur */
    private static void envoiReponseSondage(int id_sondage, int id_rep) {

        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        param.put("id_sondage", String.valueOf(id_sondage));
        param.put("id_sondage_answer", String.valueOf(id_rep));

        APWSManager.doRequest(APWSManager.HttpMethod.POST, "/v4/sdk/poll/", null, param);
    }

    /* Annulation du sondage */
    private static void envoiAnnuleSondage(int id_sondage) {
        LinkedHashMap<String, String> param = new LinkedHashMap<String, String>();
        // The cancel request names the poll and carries cancel=1.
        param.put("id_sondage", String.valueOf(id_sondage));
        param.put("cancel", "1");

        APWSManager.doRequest(APWSManager.HttpMethod.POST, "/v4/sdk/poll/", null, param);

    }
}
