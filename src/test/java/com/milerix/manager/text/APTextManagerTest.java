/*
 * Checks how APTextManager picks its texts. The first test shows setTextHashMap filling the map at
 * once from the apk text, then swapping in the server's text in the background, calling the
 * callback's two hooks and writing the result to a file. The second test shows that, with no
 * callback, a file saved earlier for the language is used, and that a language with neither a
 * saved file nor server text keeps the same apk text as French.
 */
package com.milerix.manager.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.milerix.SdkTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class APTextManagerTest extends SdkTestBase {

    @Test
    public void theServerTextsReplaceTheAppsAndAreSaved() {
        // An array, because the anonymous callback can only capture effectively final locals;
        // index 0 records downloadBegin and index 1 records downloadFinished.
        final boolean[] calls = new boolean[2];
        APTextManager.setTextHashMap("fr", new APTextManager.APTextManagerCallback() {
            @Override
            public void downloadBegin() {
                calls[0] = true;
            }

            @Override
            public void downloadFinished() {
                calls[1] = true;
            }
        });
        // Checked right after the call returns, before any download, so the apk text is already
        // loaded at this point.
        assertEquals("Bienvenue (apk)", APTextManager.stringForKey("welcome"));

        waitFor(() -> calls[1]);
        assertTrue(calls[0]);
        assertEquals("Bienvenue (serveur)", APTextManager.stringForKey("welcome"));
        // Once the server text is in, the map is expected to hold exactly three keys.
        assertEquals(3, APTextManager.numberOfKey());
        // A key that is missing reads as an empty string, not null.
        assertEquals("", APTextManager.stringForKey("unknown"));
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "apnl_strings_fr.json").exists());
    }

    @Test
    public void withoutServerTextsTheSavedFileElseTheFrenchAsset() throws Exception {
        // The saved file must exist before setTextHashMap runs, so that the manager finds it on
        // load.
        try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("apnl_strings_de.json", Context.MODE_PRIVATE)) {
            out.write("{\"welcome\":\"Willkommen\"}".getBytes());
        }
        APTextManager.setTextHashMap("de", null);
        assertEquals("Willkommen", APTextManager.stringForKey("welcome"));
        // One key, the only one in the saved file, so no apk text was added to it.
        assertEquals(1, APTextManager.numberOfKey());

        APTextManager.setTextHashMap("es", null);
        assertEquals("Bienvenue (apk)", APTextManager.stringForKey("welcome"));
        // After pending background work has run, the text is still the apk one, so nothing
        // replaced it for "es".
        settle();
        assertEquals("Bienvenue (apk)", APTextManager.stringForKey("welcome"));
    }
}
