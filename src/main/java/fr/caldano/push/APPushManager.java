package fr.caldano.push;

import android.content.Context;

import com.milerix.manager.ws.APWSManager;

import java.util.LinkedHashMap;

/**
 * Tracks what the user does with a push.
 *
 */
@Deprecated
public class APPushManager {

	/**
	 * Sends a push tracking action to the web service.
	 * @param context (Context): Context
	 * @param action (String): e.g. trackpushopen
	 * @param original (String): the push's original id
	 */
	public static void sendTrackPush(Context context, String action, String original) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("action", action);
		params.put("original", original);
		APWSManager.doRequest(APWSManager.HttpMethod.POST, "/v4/sdk/push/track/", null, params);
	}
}
