package fr.caldano.conf;

import android.content.Context;

import com.milerix.manager.conf.APLocalConfiguration;

import fr.caldano.APParameters;
import com.milerix.MileRix;

/**
 * Class that handles the configuration in the SDK
 *
 */
@Deprecated
public class APConfManager {


    /**
     * Method that loads the most recent version of the configuration
     * @param ctxt (Context): application context
     * @return if the configuration has been loaded
     */
    public static Boolean loadSavedConfig(Context ctxt) {
        // Any exception from the configuration getters or setters is caught and turned into false,
        // so callers only need to branch on the returned flag.
        try {
            APLocalConfiguration config = MileRix.getInstance().getLocalConfiguration();
            APParameters.setAppKey(config.getAppKey());
            APParameters.setAppName(config.getAppName());
            APParameters.setAppVersion(config.getAppVersion());
            APParameters.setMyActivity(config.getMyActivity());
            APParameters.setNotificationIcon(config.getPushIcon());
            APParameters.setSenderId(config.getGoogleProjectID());
            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
