/*
 * Tests the dialog module against the reply served for "v4_sdk_dialog.json". A complete reply
 * shows an AlertDialog whose neutral button opens the link with ACTION_VIEW. A reply without the
 * LINK key shows nothing at all. When Onclickredirect is "0", the neutral button is hidden and the
 * positive button only closes the dialog.
 */
package com.milerix.manager.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.milerix.SdkTestBase;
import com.milerix.example.ExampleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class APDialogManagerTest extends SdkTestBase {

    @Test
    public void showsTheMessageAndItsLinkOpensIt() {
        // The activity is set up first, so the module has a resumed activity to show the dialog on
        // and to start the link from.
        Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        APDialogManager.start(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bienvenue", shadowOf(dialog).getTitle());
        assertEquals("Merci d'utiliser l'application exemple.", shadowOf(dialog).getMessage());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // The click's work is posted to the main looper, so the test idles it before reading the
        // started activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/news", link.getDataString());
    }

    @Test
    public void aReplyMissingAKeyShowsNothingAndNoRedirectMeansNoLink() throws Exception {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // serve overwrites the copied reply for this test only; this one has every key but LINK.
        serve("v4_sdk_dialog.json", "{\"TITLE\":\"T\",\"CONTENT\":\"C\",\"Onclickkill\":\"0\",\"Onclickredirect\":\"1\"}");
        APDialogManager.start(0);
        // settle is used because the expected result is that no dialog appears; waitFor would fail
        // after 10 seconds.
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Now LINK is present, but Onclickredirect is "0".
        serve("v4_sdk_dialog.json", "{\"TITLE\":\"T\",\"CONTENT\":\"C\",\"LINK\":\"https://x.example\",\"Onclickkill\":\"0\",\"Onclickredirect\":\"0\"}");
        APDialogManager.start(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button exists but is GONE, so no link can be opened.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive click closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
