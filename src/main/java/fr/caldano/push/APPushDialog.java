/*
 * Shows a received push as a popup dialog over the app. onCreate builds the dialog from the
 * message, link and raw payload that were saved to shared preferences, and sends tracking calls
 * along the way. The close button and the back key both go through handleClose, which brings the
 * configured app activity to the front and then finishes this one. The link button hands over to
 * APPushWebview, which reads the same preferences itself.
 */
package fr.caldano.push;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;

import fr.caldano.APParameters;
import com.milerix.MileRix;
import fr.caldano.conf.APConfManager;

import java.util.List;

/**
 * Class displaying the reception of a Push by a popin
 *
 */
@Deprecated
public class APPushDialog extends Activity
{

	/**
	 * Stays null unless the saved configuration loads, and handleClose then only finishes without
	 * opening anything.
	 */
	private Class openPushClass;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    prepareAndShowNotif();
	}
	
	@SuppressWarnings("deprecation")
	private void prepareAndShowNotif(){
		//Read the pushed notification
		SharedPreferences appspanelpref = this.getSharedPreferences(MileRix.APPREF, Context.MODE_PRIVATE);
		String message = appspanelpref.getString("appush_msg", "");
		// The default "0" means no link, so the "Ouvrir le lien" button is only added when a value
		// other than exactly "0" was stored.
		String pushUrl = appspanelpref.getString("appush_url", "0");
		String original = appspanelpref.getString("appush_original", "");
		
		// The open tracking is sent whether or not the configuration loads; the second tracking
		// call needs it to load.
		APPushManager.sendTrackPush(this, "trackpushopen", original);
		
		//Load the saved configuration
		if (APConfManager.loadSavedConfig(APPushDialog.this)) {
			//Activity to open when the popin is closed
			openPushClass = APParameters.getMyActivity();
			//Stats for Open App Open Push
			APPushManager.sendTrackPush(this, "trackpushopenappopen", original);

		}

		
		//Create the AlertDialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getApplicationName(this));
		builder.setMessage(message);
		builder.setNegativeButton("Fermer",	new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handleClose();
			}
		});
		if (!pushUrl.equals("0")){
			builder.setNeutralButton("Ouvrir le lien",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No URL goes in the intent, because the web view reads it from the same
					// preferences.
					Intent intent = new Intent(APPushDialog.this, APPushWebview.class);
                    startActivity(intent);
                    finish();
				}
			});
		}
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	
	/**
	 * Routing back through handleClose reopens the app activity instead of leaving an empty
	 * screen.
	 */
	public void onBackPressed(){
		handleClose();
	}
	
	private void handleClose() {
		if (openPushClass != null){
			Intent intent = new Intent(this, openPushClass);
	        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        startActivity(intent);
		}
        finish();
	}
	
	//Return true if the activity passed as a parameter is open or not
	protected  Boolean isActivityRunning(Class clazz){
		// Compares the class's canonical name, ignoring case, with each task's base activity and
		// returns false when no task matches.
		ActivityManager activityManager = (ActivityManager) getBaseContext().getSystemService( Context.ACTIVITY_SERVICE );
		List<ActivityManager.RunningTaskInfo> tasks =  activityManager.getRunningTasks(Integer.MAX_VALUE); 
		 
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (clazz.getCanonicalName().equalsIgnoreCase(task.baseActivity.getClassName()))
				return true;
		}
		return false;
	}
	
	public static String getApplicationName(Context context) {
	    // Resolves the application label through its resource id.
	    int stringId = context.getApplicationInfo().labelRes;
	    return context.getString(stringId);
	}
	
}
