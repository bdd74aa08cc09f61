/*
 * Tests the rating prompt, which is driven by the launch counter "cpt_lancement" and the note
 * component of the online configuration. Under the copied configuration, launches 1, 20 and 30 ask
 * and launch 2 does not. "Noter maintenant" opens the market page and sets "aVoter"; "Plus tard"
 * leaves it false; "Jamais" sets it without opening anything. Once "aVoter" is true, no prompt
 * appears.
 */
package com.milerix.manager.note;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.milerix.SdkTestBase;
import com.milerix.example.ExampleActivity;
import com.milerix.util.APPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class APNoteManagerTest extends SdkTestBase {
    private Activity activity;

    /**
     * The prompt depends on the note configuration, which arrives asynchronously, so every test
     * waits for it first.
     */
    @Before
    public void awaitConfiguration() {
        activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        waitFor(() -> APNoteManager.getOnlineConfiguration().getComponents().getNote() != null);
    }

    /**
     * Writes the launch count, starts the module, idles the looper, and returns the newest dialog,
     * or null if none was ever shown.
     */
    private AlertDialog prompt(int launch) {
        APPrefUtils.writeInteger("cpt_lancement", launch);
        APNoteManager.start(0);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void theDueLaunchAsksAndVoteOpensTheMarket() {
        AlertDialog dialog = prompt(1);
        assertEquals("Notez l'application", shadowOf(dialog).getTitle());
        assertArrayEquals(new CharSequence[]{"Noter maintenant", "Plus tard", "Jamais"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(0);
        // The market URI carries the example app's package name.
        assertEquals("market://details?id=com.milerix.example", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(APPrefUtils.readBoolean("aVoter", false));
    }

    @Test
    public void frequencyLaterAndNever() {
        assertNull(prompt(2));

        shadowOf(prompt(20)).clickOnItem(1);
        assertFalse(APPrefUtils.readBoolean("aVoter", false));
        // getLatestAlertDialog would otherwise still return the earlier dialog, so a reset is
        // needed before checking for null again.
        ShadowAlertDialog.reset();

        shadowOf(prompt(30)).clickOnItem(2);
        // "Jamais" starts no activity, yet it sets "aVoter" just as voting does.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(APPrefUtils.readBoolean("aVoter", false));
        ShadowAlertDialog.reset();
        // With "aVoter" true, even launch 40 brings no prompt.
        assertNull(prompt(40));
    }
}
