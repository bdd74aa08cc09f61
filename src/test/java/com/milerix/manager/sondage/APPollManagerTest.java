/*
 * Tests the poll dialog built from the copied poll data, which holds two polls, either of which
 * may be shown first. The OK button posts the poll id and the chosen answer's id to
 * "/v4/sdk/poll/", and OK without a choice posts nothing. Cancel posts cancel=1.
 */
package com.milerix.manager.sondage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.milerix.SdkTestBase;
import com.milerix.example.ExampleActivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class APPollManagerTest extends SdkTestBase {
    private AlertDialog dialog;

    /**
     * Every test needs the first poll on screen, so it is shown and awaited here.
     */
    @Before
    public void showPoll() {
        Robolectric.buildActivity(ExampleActivity.class).setup();
        APPollManager.start(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void okPostsTheChosenAnswer() throws Exception {
        // The title tells which of the two polls came up, and the expected values below follow
        // from it.
        boolean first = "Aimez-vous l'application ?".equals(shadowOf(dialog).getTitle().toString());
        // Item 1 is "Non" in the first poll and "Rouge" in the other.
        assertEquals(first ? "Non" : "Rouge", shadowOf(dialog).getItems()[1]);
        shadowOf(dialog).clickOnItem(1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Map<String, String> post = awaitPost("/v4/sdk/poll/");
        // The ids come from the copied poll data: 3 with answer 8, or 4 with answer 10.
        assertEquals(first ? "3" : "4", post.get("id_sondage"));
        assertEquals(first ? "8" : "10", post.get("id_sondage_answer"));

        // A second start shows another dialog; pressing OK without picking an item must leave the
        // post count at 1, so settle waits instead of waitFor.
        APPollManager.start(0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, posts("/v4/sdk/poll/").size());
    }

    @Test
    public void cancelPostsCancel() {
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancel sends the field cancel with the value "1" rather than an answer id.
        assertEquals("1", awaitPost("/v4/sdk/poll/").get("cancel"));
    }
}
