/*
 * Loads a table of display strings for one language into preferences and serves lookups from
 * there. setTextHashMap runs only while PREFS_TEXTMANAGER_LANGUE holds no value. It starts a
 * server request for the language, then parses a local copy: the internal file saved by an earlier
 * download, else the asset of the same name, else the French asset. A successful download response
 * is saved to that internal file and parsed too. Parsing writes each entry under a prefixed
 * preference key plus a count, which stringForKey and numberOfKey read back.
 */
package com.milerix.manager.text;

import android.content.Context;
import android.content.res.AssetManager;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APLog;
import com.milerix.util.APPrefUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gestions des textes statiques
 *
 */
public class APTextManager extends MileRixModuleManagerBase {

    public interface APTextManagerCallback {

        /**
         * called when the download of the file is starting
         */

        void downloadBegin();

        /**
         * called when the download request has finished
         */

        void downloadFinished();
    }

    /**
     * Language used when setTextHashMap receives null; getLocalTextFile sets it back to "fr" when
     * it falls back to the French asset.
     */
    private static String currentMapLanguage = "fr";

    /**
     * Replaced on every setTextHashMap call, so only the latest caller is notified; may be null,
     * which the listener checks before each notification.
     */
    private static APTextManagerCallback textManagerCallback;

    /**
     * Shared by every request built in checkFileFromServer, so it learns the language from the
     * request itself rather than from any field.
     */
    static private OnAPWSCallListener<String> mOnContentDownloaded = new OnAPWSCallListener<String>() {
        @Override
        public void onResponse(APWSRequest request, String response) {
            // A response equal to "error" is treated as a failure: nothing is saved or parsed.
            if (!response.equals("error")) {
                try {
                    LinkedHashMap<String, String> params = request.getGetParams();
                    // Reading the language back from the request keeps the saved name equal to the
                    // one getTextFile looks for, e.g. lang "en" gives apnl_strings_en.json.
                    String language = params.get("lang");

                    FileOutputStream fos = getContext().openFileOutput("apnl_strings_" + language + ".json", Context.MODE_PRIVATE);
                    try {
                        // Encoded with the platform default charset, the same default that
                        // getTextFile uses when decoding with new String(buffer).
                        fos.write(response.getBytes());
                    } finally {
                        fos.close();
                    }
                    // Parsing happens only after the file is written; a write failure jumps to the
                    // catch and skips it.
                    parseHashMap(response);

                    APLog.printAPLog(APTextManager.class, "Succès de l'import de " + language + " depuis le serveur");

                } catch (Exception e) {
                    APLog.printError(APTextManager.class, e);
                }
            }
        }

        @Override
        public void doBefore(APWSRequest request) {
            super.doBefore(request);
            if(textManagerCallback != null) {
                // Notifications are posted through runOnUiThread rather than called directly on
                // the thread that delivers the response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textManagerCallback.downloadBegin();
                    }
                });
            }
        }

        @Override
        public void doAfter(APWSRequest request) {
            super.doAfter(request);
            if (textManagerCallback != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textManagerCallback.downloadFinished();
                    }
                });
            }
        }
    };

    /**
     * Setting hashmap for context text display,
     * <p/>
     * requests the file of the language from the server, then looks for a downloaded file on Internal memory and parses it if it exists,
     * other way looks on apk if file from current language exists, if not, parses French file
     *
     * @param lang     String de la langue courante
     * @param callback notified when the download begins and finishes
     */
    public static void setTextHashMap(final String lang, APTextManagerCallback callback) {
        String languageCode = lang;

        textManagerCallback = callback;

        if (APPrefUtils.readString("PREFS_TEXTMANAGER_LANGUE", null) == null) {
            if (languageCode == null) {
                languageCode = currentMapLanguage;
            }

            // The local copy below is parsed whatever the request's outcome; a successful response
            // later parses the downloaded text as well.
            checkFileFromServer(languageCode);


            String fileName = "apnl_strings_" + languageCode + ".json";

            String stringJSON = getTextFile(fileName);
            parseHashMap(stringJSON);
        }
     }


    /**
     * Each top-level key is stored as PREFS_TEXTMANAGER_KEY_ plus the key. Keys from earlier
     * parses are not removed, so the count describes only the latest parse. Text that is not a
     * JSON object, including the empty string returned when every read fails, raises
     * JSONException, which is logged.
     */
    private static void parseHashMap(String stringJSON) {
        try {
            JSONObject jo = new JSONObject(stringJSON);
            APLog.printAPLog(APTextManager.class, " JSON = " + jo.toString());
            Iterator<String> iter = jo.keys();

            int nbTextes = 0;
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jo.getString(key);

                APPrefUtils.writeString("PREFS_TEXTMANAGER_KEY_" + key, value);
                nbTextes++;
            }

            // For {"a":"x","b":"y"} the loop runs twice and stores 2.
            APPrefUtils.writeInteger("PREFS_TEXTMANAGER_COUNT", nbTextes);
        } catch (JSONException e) {
            APLog.printError(APTextManager.class, e);
        }
    }

    /**
     * Retourne le nombre de clé dans la hashmap
     *
     * @return int : nombre de clé
     */
    public static int numberOfKey() {
        return APPrefUtils.readInteger("PREFS_TEXTMANAGER_COUNT", 0);
    }

    /**
     * Retourne la chaine correspondant à la clé key dans la hashmap
     *
     * @param key : Clé de la chaine
     * @return String : Chaine correspondant à la clé
     */
    public static String stringForKey(String key) {
        // An unknown key yields the empty string rather than null.
        return APPrefUtils.readString("PREFS_TEXTMANAGER_KEY_" + key, "");
    }

    private static String getTextFile(String fileName) {
        String text = "";
        try {
            // The file is read in one pass into a buffer sized by available().
            FileInputStream textFile = getContext().openFileInput(fileName);

            int size = textFile.available();
            byte[] buffer = new byte[size];
            textFile.read(buffer);
            textFile.close();

            text = new String(buffer);

        } catch (FileNotFoundException e) {


            APLog.printAPLog(APTextManager.class, "Pas de fichier enregistré depuis le serveur name=" + fileName);
            // A missing or unreadable downloaded file falls back to the bundled asset of the same
            // name.
            text = getLocalTextFile(getContext(), fileName);
        } catch (IOException e) {
            APLog.printAPLog(APTextManager.class, "Impossible de charger le fichier récupéré du serveur name=" + fileName);
            text = getLocalTextFile(getContext(), fileName);
        }
        return text;
    }

    private static String getLocalTextFile(Context context, String fileName) {
        String text = "";
        AssetManager assetManager = context.getAssets();

        try {
            // fall back to the French file when the assets have none for this name
            if (!Arrays.asList(context.getAssets().list("")).contains(fileName)) {
                fileName = "apnl_strings_fr.json";
                currentMapLanguage = "fr";
            }

            // Opened under either the requested name or the French fallback, whichever the asset
            // listing above chose.
            InputStream input = assetManager.open(fileName);

            int size = input.available();
            byte[] buffer = new byte[size];
            input.read(buffer);
            input.close();

            text = new String(buffer);
            APLog.printAPLog(APTextManager.class, "Nom du fichier local chargé = " + fileName);

        } catch (IOException e) {
            // On failure the method returns "", which parseHashMap then rejects.
            APLog.printAPLog(APTextManager.class, "Impossible de charger le fichier depuis asset " + fileName);
        }
        return text;
    }

    static private void checkFileFromServer(String languageCode) {
        // Builds a GET request that carries the language as its "lang" parameter and sends the
        // result to mOnContentDownloaded, which saves and parses it.
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/v4/sdk/textmanager/");
        request.addGetParam("lang", languageCode);
        request.setIsSdkRequest(true);
        request.setOnAPWSCallListener(mOnContentDownloaded);
        APWSManager.doRequest(request);
    }
}
