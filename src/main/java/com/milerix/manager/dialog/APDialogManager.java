package com.milerix.manager.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.KeyEvent;

import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.ws.APWSManager;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches HasMessage component from MileRix servers and shows it if available.
 *
 */
public class APDialogManager extends MileRixModuleManagerBase {

    /**
     * Check, after the given delay, if there is a HasMess message available on MileRix Web service
     * and show it if applicable.
     *
     * @param delay Delay, in seconds, before the check
     */
    public static final void start(final int delay) {
        // The Handler binds to the calling thread's Looper, so start must run on a thread that has
        // one. The delay is in seconds: 5 becomes 5000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                APLog.printAPLog(APLog.Type.WARN, APDialogManager.class, "STARTED AFTER DELAY (in seconds): " + delay);
                runManager();
            }
        }, delay * 1000);
    }

    protected static void runManager() {
        APWSStringRequest request = new APWSStringRequest(APWSManager.HttpMethod.GET, "/v4/sdk/dialog/");
        request.setIsSdkRequest(true);
        request.setOnAPWSCallListener(mOnMessDownloaded);
        APWSManager.doRequest(request);
    }

    private static OnAPWSCallListener<String> mOnMessDownloaded = new OnAPWSCallListener<String>() {
        @Override
        public void onResponse(APWSRequest manager, String response) {
            try {
                // getString throws when a key is missing, as does a response that is not JSON. In
                // either case the whole dialog is skipped silently.
                JSONObject hasmess = new JSONObject(response);

                String title = hasmess.getString("TITLE");
                String content = hasmess.getString("CONTENT");
                String link = hasmess.getString("LINK");
                String onClickKill = hasmess.getString("Onclickkill");
                String onClickRedirect = hasmess.getString("Onclickredirect");

                // If user is currently running an activity
                if (content != null && getActivity() != null) {
                    launchHasMess(title, content, link, onClickKill, onClickRedirect);
                }
            } catch (JSONException e) {
                // Don't do anything
            }
        }

        @Override
        public void onError(APWSRequest request, int error, String msg) {
            super.onError(request, error, msg);
        }
    };

    protected static void launchHasMess(final String title, final String content, final String link, final String onClickKill, final String onClickRedirect) {
        // The dialog is built and shown on the UI thread, whatever thread delivered the response.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(APDialogManager.getActivity());

                builder.setTitle(title);
                builder.setMessage(content);
                // Back and outside touches do not close the dialog; only its buttons do.
                builder.setCancelable(false);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the exact string "1" ends the whole process; any other value just
                        // closes the dialog.
                        if (onClickKill.equals("1")) {
                            System.exit(0);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                // The link button appears only when redirect is "1" and the link is non-empty.
                if (onClickRedirect.equals("1") && link != null && !link.equals("")){
                    builder.setNeutralButton("Lien", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            getActivity().startActivity(intent);
                            // The view intent has already been handed to startActivity before the
                            // process exits.
                            if (onClickKill.equals("1")) {
                                System.exit(0);
                            }
                        }
                    });
                }

                AlertDialog alert = builder.create();
                alert.setOnKeyListener(
                        new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Returning false leaves every key event to the dialog's default
                                // handling.
                                return false;
                            }
                        });
                alert.show();
            }
        });
    }

}
