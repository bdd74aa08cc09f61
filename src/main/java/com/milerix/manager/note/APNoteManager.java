package com.milerix.manager.note;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.conf.bean.APComponentNote;
import com.milerix.util.APLog;
import com.milerix.util.APPrefUtils;

/**
 * Incites user to vote for application on market.
 * A screen with "Vote now", "Later" and "Never" options will be displayed when conditions defined
 * by the administrator are reached.
 * For example, user could be asked to vote after 5th, 15th, 25th, etc. launch of application.
 *
 */
public class APNoteManager extends MileRixModuleManagerBase {
    public static Handler handler;
    private static APComponentNote mNote;

    /**
     * Starts, after the given delay, the check that may ask for a market vote.
     *
     * @param delay The delay in seconds before the vote is asked to user
     */
    public static final void start(final int delay) {
        // The delay is in seconds; for example, 3 posts the check 3000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(APLog.Type.WARN, APNoteManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
                runManager();
            }
        }, delay * 1000);
    }

    protected static void runManager() {
        mNote = getOnlineConfiguration().getComponents().getNote();
        if (mNote != null && mNote.getActive() && mNote.getConf() != null && mNote.getConf().getTxtNote() != null) {
            launchVote(getContext());
        }
    }

    private static void launchVote(Context context) {
        // A launch is due when the count equals firstTime, or when it is past firstTime and a
        // multiple of frequency. With firstTime 5 and frequency 10, the dialog shows at launches
        // 5, 10, 20 and 30. A frequency of 0 makes the modulo throw ArithmeticException.
        int nbLaunch = APPrefUtils.readInteger("cpt_lancement", 0);

        // On regarde le nombre de fois depuis lequel le vote a déjà été proposé
        int check = nbLaunch % mNote.getConf().getFrequency().intValue();

        // On regarde si l'utilisateur a déjà voté
        boolean userHasVoted = APPrefUtils.readBoolean("aVoter", false);

        // On detecte la 1ere fois du vote
        final int firstTime = mNote.getConf().getFirstTime();

        // Si l'utilisateur n'a pas déjà voté...
        if (!userHasVoted && ((check == 0 && nbLaunch > firstTime) || (nbLaunch == firstTime))) {
            // On créé la boite de dialogue
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(mNote.getConf().getTxtNote());
                    // The user must pick one of the three items; back and outside touches do not
                    // close the list.
                    builder.setCancelable(false);
                    builder.setItems(new CharSequence[]{
                                mNote.getConf().getTxtBtnNoter(),
                                mNote.getConf().getTxtBtnNoterPlusTard(),
                                mNote.getConf().getTxtBtnNoterJamais()},

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    switch (item) {
                                        // Indexes follow the order of the label array: 0 is vote,
                                        // 1 is later, 2 is never. Both vote and never set
                                        // "aVoter", so the prompt never returns; later leaves it
                                        // unset.
                                        case 0:
                                            // VOTE
                                            APPrefUtils.writeBoolean("aVoter", true);
                                            try {
                                                getActivity().startActivity(new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + mNote.getConf().getUrlNote()))
                                                );
                                            } catch (ActivityNotFoundException ae) {
                                                getActivity().startActivity(new Intent(
                                                        Intent.ACTION_VIEW,
                                                        Uri.parse("http://play.google.com/store/apps/details?id=" + mNote.getConf().getUrlNote()))
                                                );
                                            }
                                            break;

                                        case 1:
                                            // DO NOTHING
                                            break;

                                        case 2:
                                            // NE JAMAIS VOTER
                                            APPrefUtils.writeBoolean("aVoter", true);
                                            break;

                                        default:
                                            // DO NOTHING
                                    }

                                    dialog.dismiss();
                                }
                            }
                    );

                    builder.create().show();
                }
            });

        } else {
            // This logs the launches remaining: count 3 with firstTime 5 gives 2, and count 13
            // with frequency 10 gives 7. It also runs after the user has voted, even though no
            // prompt will follow.
            if (nbLaunch < firstTime) {
                APLog.printAPLog(APNoteManager.class, "Incitation à noter dans " + (firstTime - nbLaunch) + " fois");
            } else {
                APLog.printAPLog(APNoteManager.class, "Incitation à noter dans " + (mNote.getConf().getFrequency().intValue() - check) + " fois");
            }
        }
    }
}
