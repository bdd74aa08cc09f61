package fr.caldano.wsmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.toolbox.StringRequest;
import com.milerix.MileRixModuleManagerBase;
import com.milerix.manager.ws.OnAPWSCallListener;
import com.milerix.manager.ws.wsrequest.APWSRequest;
import com.milerix.manager.ws.wsrequest.APWSStringRequest;
import com.milerix.util.APBase64;
import com.milerix.util.APLog;
import com.milerix.util.APNetworkUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main class for requesting webservices
 *
 */
@Deprecated
public class APWSManager extends MileRixModuleManagerBase {

	//Constants for the Error Management
	private final int WS_ERROR_NO = 0;
	/**
	 * These values come from isAPJSONerror and are stored as text under the "error" key of the
	 * result map.
	 */
	private final int WS_ERROR_YES = 1;
	private final int WS_ERROR_YES_POPIN = 2;
	private final String WS_JSON_MESSAGE = "message";
	private final String WS_JSON_CODE = "code";
	private final String WS_JSON_ERROR = "error";
	
	/**
	 * Type of HTPP method that can be used
	 *
	 */
	public static enum TypeMethod{POST,GET};

	private Context mContext;
	
	//Alert dialog when there is no internet
	private boolean disableDialogNetwork = false;
	
	//In-app popin management of an error
	private boolean disableInAppErrorPopin = false;
	private String errorPopinTitle = "Erreur";
	
	/**
	 * This may be null; every notification path checks it first, so results are dropped when it is
	 * unset.
	 */
	protected APWSRequestState onRequestState;
	
	
	/**
	 * Constructor
	 * @param context (Context): Context
	 */
	public APWSManager(Context context, APWSRequestState onRequest){
		this.mContext = context;
		this.onRequestState = onRequest;
	}
	


	public StringRequest callAPWSRequest(String customDomain, final String actionName, final Map<String, String> paramGet, final Map<String, String> paramPost, TypeMethod method, boolean shouldCacheData) {

	//If not connected
	if (! APNetworkUtils.isConnected(mContext)) { 
		// When offline, the failure is reported synchronously through the callback and no request
		// is sent.
		anErrorOccured("connection failed");
	}
	else{
		if (APNetworkUtils.isConnected(mContext)) {
			if (method.equals(TypeMethod.GET)) {
				APWSStringRequest request = new APWSStringRequest(com.milerix.manager.ws.APWSManager.HttpMethod.GET, actionName);
				request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {

					@Override
					public void onResponse(APWSRequest manager, String responseContent) {
						decodeData(actionName, responseContent);
					}

					@Override
					public void onNoConnection(APWSRequest manager) {
						anErrorOccured("connection failed");
					}

					@Override
					public void onError(APWSRequest manager, int httpCode, String responseContent) {
						anErrorOccured("an error occured");
					}
				});
				request.setCustomDomain(customDomain);
				request.setShouldUseCache(shouldCacheData);
				// paramGet must not be null for GET requests; its values are sent without Base64
				// encoding.
				for (String gParam : paramGet.keySet()) {
					request.addGetParam(gParam, paramGet.get(gParam));
				}
				com.milerix.manager.ws.APWSManager.doRequest(request);
			}					
			//Use a POST
			else if (method.equals(TypeMethod.POST)) {
				//Call a WS
				APWSStringRequest request = new APWSStringRequest(com.milerix.manager.ws.APWSManager.HttpMethod.POST, actionName);
				 //This transform params in Base64
				LinkedHashMap<String,String> params=APBaseUrl.convertMapValuesToBase64(paramPost);
				request.setCustomDomain(customDomain);
				//Set Post Params
				request.setPostParams(params);
				//Set LIstener
				request.setOnAPWSCallListener(new OnAPWSCallListener<String>() {
					@Override
					public void onResponse(APWSRequest manager, String responseContent) {
						decodeData(actionName, responseContent);
					}

					@Override
					public void onNoConnection(APWSRequest manager) {
						anErrorOccured("connection failed");
					}

					@Override
					public void onError(APWSRequest manager, int httpCode, String responseContent) {
						anErrorOccured("an error occured");
					}
				});
				//Set cache usage
				request.setShouldUseCache(shouldCacheData);
				// Only the POST branch marks the request as an SDK request.
				request.setIsSdkRequest(true);
				com.milerix.manager.ws.APWSManager.doRequest(request);
			}
			else if (onRequestState != null) onRequestState.customURLFailedDownload("not a GET/POST method request, you idiot");
		}
	}

		// Results arrive asynchronously through onRequestState, so this method always returns
		// null.
		return null;
	}

	public StringRequest callAPWSRequest(final String actionName, final Map<String, String> paramGet, final Map<String, String> paramPost, TypeMethod method, boolean shouldCacheData) {
		return callAPWSRequest(APBaseUrl.getDefaultDomain(), actionName, paramGet, paramPost, method, shouldCacheData);
	}
	
	@Override
	public void stop() {

	}

	@Override
	public void clearCache() {
		
	}
	
	
	/*
	 *
	 * 
	 * PRIVATE FUNCTION
	 */
	
	/**
	 * Do if an error occured during the URL download
	 * @param errorMessage (String): Message associated to the error
	 */
	private void anErrorOccured(String errorMessage) {
		if (onRequestState != null) onRequestState.customURLFailedDownload(errorMessage);
	}
	
	private void decodeData(String actionName, String responseContent) {
		AsyncTask<String, Void, HashMap<String,String>> resultTreatmentTask = new DecodeData();
        // The whole body is Base64-decoded on the calling thread if it matches the pattern, before
        // any JSON parsing.
        String[] paramWS = {actionName,decodeIfBase64(responseContent)};
        resultTreatmentTask.execute(paramWS);
	}
	
	/**
	 * Interface for the webservice request events
	 *
	 */
	public static interface APWSRequestState{
		/**
		 * To be called when the download has succeeded
		 * @param json (String): result
		 */
		public void customURLFinishedDownload(String json);
		/**
		 * To be called when the download has failed
		 * @param json (String): result
		 */
		public void customURLFailedDownload(String json);
	}
	
	public APWSRequestState getOnRequestState() {
		return onRequestState;
	}


	public void setOnRequestState(APWSRequestState onRequestState) {
		this.onRequestState = onRequestState;
	}
	
	public boolean isDisableDialogNetwork() {
		return disableDialogNetwork;
	}


	public void disableDialogNetwork(boolean disableDialogNetwork) {
		this.disableDialogNetwork = disableDialogNetwork;
	}


	public void disableInAppErrorPopin(boolean disableInAppErrorPopin){
		this.disableInAppErrorPopin = disableInAppErrorPopin;
	}
	
	public String getErrorPopinTitle() {
		return errorPopinTitle;
	}


	public void setErrorPopinTitle(String errorPopinTitle) {
		this.errorPopinTitle = errorPopinTitle;
	}
	
	
	//FILTER METHODS 
	/**
	 * AsyncTask for decoding a json result
	 *
	 */
	private class DecodeData extends AsyncTask<String, Void, HashMap<String,String>>{

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			//result map
			HashMap<String,String> resultMap = new HashMap<String,String>();
			String result = "";
			// A null or empty body skips parsing and is reported as a successful empty result.
			if (params[1] != null && params[1].length() > 0 ){
				try {
					Object json = params[1];
					// The body is tried as an array first, then as an object; if both fail, the
					// outer catch passes the raw text through as the result.
					try{
						json = new JSONArray(params[1]);
					}catch (JSONException e) {
					    json = new JSONObject(params[1]);
					}
					if (json instanceof JSONArray){
						result = jsonArrayTreatment((JSONArray)json).toString();
					}
					else if (json instanceof JSONObject){
						int isJsonError = isAPJSONerror((JSONObject)json);
						// An error wrapper is returned undecoded, with its level stored under
						// "error" so onPostExecute reports a failure.
						if (isJsonError > 0){
							resultMap.put(WS_JSON_ERROR, String.valueOf(isJsonError));
							result = ((JSONObject)json).toString();
						}
						else {
							result = jsonObjectTreatment((JSONObject)json).toString();
						}
					}
				}catch (JSONException e) {
					APLog.printAPLog(com.milerix.manager.ws.APWSManager.class, params[0] + " = Sortie non JSON ou malformaté");
					if (params[1] != null) result = params[1];
				}

				APLog.printAPLog(com.milerix.manager.ws.APWSManager.class, "result " + params[0] + " = " + result);
			}
			//Set result
			resultMap.put("result", result);
			return resultMap;
		}
		
		//DecodeData
		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			// This runs on the main thread, so the popin and both callbacks run there too.
			super.onPostExecute(result);
			//CallBack
			if (onRequestState != null){
				//Json Error Management
				if (result.containsKey(WS_JSON_ERROR)){
					// The popin appears only for the popin level (code below 100), but the failure
					// callback is called in every error case, even when the popin is disabled.
					if (!disableInAppErrorPopin){
						//Display an in-app popin for the user to manage his error
						if (result.get(WS_JSON_ERROR).equals(String.valueOf(WS_ERROR_YES_POPIN))) showErrorPopin(result.get("result"));
					}
					onRequestState.customURLFailedDownload(result.get("result"));
				}
				else onRequestState.customURLFinishedDownload(result.get("result"));
			}
		}

		
		//Private Utils method
		//Handle base64 response
		private JSONArray  jsonArrayTreatment(JSONArray arrayResp) throws JSONException {
			//init
			JSONArray decodedArray = new JSONArray();
			for (int i = 0; i < arrayResp.length(); i++) {
				// An element that is not an object throws here, which makes the whole body fall
				// back to the raw text.
				decodedArray.put(jsonObjectTreatment(arrayResp.getJSONObject(i)));
			}
			return decodedArray;
		}

		private JSONObject jsonObjectTreatment(JSONObject objResp) throws JSONException {
			Object valueToPut;
			String key = "";
	    	HashMap<String,Object> decodedMap = new HashMap<String,Object>();
		    // Getting all the key of the json resp to read in the json
			Iterator<String> keys = objResp.keys();
			//read each key
		    while( keys.hasNext()) {
		        key = keys.next();
		        if (objResp.get(key) instanceof JSONArray) {
		        	valueToPut = jsonArrayTreatment((JSONArray)objResp.get(key));
		        }
		        else if (objResp.get(key) instanceof JSONObject) {
		        	valueToPut = jsonObjectTreatment((JSONObject)objResp.get(key));
		        }
		        else if (objResp.get(key) instanceof String){
		        	// Any string matching the pattern is decoded, including plain words: "test"
		        	// has four valid characters and gets decoded.
		        	valueToPut = decodeIfBase64((String)objResp.get(key));
		        }
		        else valueToPut = objResp.get(key);
		        
		        decodedMap.put(key,valueToPut);
		    }
		    // Rebuilding through a HashMap does not keep the key order of the response.
		    return new JSONObject(decodedMap);
		}

	}
	
	/**
	 * Check if the data is in Base64
	 * @param data (String): data to decode
	 * @return (String): decoded data
	 */
	private String decodeIfBase64(String data) {
		// A match needs a length that is a multiple of 4 with at most two "=" of padding; an empty
		// string never matches.
		String convertToBase64Pattern = 
				"^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
		// Prog to check String is
		// Base64
		if (data.matches(convertToBase64Pattern))
		try {
			// If decoding fails, the input is returned unchanged.
			data = APBase64.DecodeStrToStr(data);
		} catch (IOException e) {
			APLog.printError(com.milerix.manager.ws.APWSManager.class, e);
		}
		return data;
	}
	
	/**
	 * Determine if a webservice is encapsulated in an APJSONError
	 * @param json (JSONObject): webservice json
	 * @return (int): 
	 *  WS_ERROR_YES = webservice is encapsulated in an APJSONError 
	 *  WS_ERROR_YES_POPIN = APJSONError and we display a popin in-app (error code < 100)
	 *  WS_ERROR_NO = webservice is not encapsulated in an APJSONError 
	 */
	private int isAPJSONerror(JSONObject json){
		// Only an object whose single key is "error" counts as a wrapper; any extra key makes it a
		// normal response.
		if (json.length() == 1 && json.has(WS_JSON_ERROR)){
			JSONObject errorObj = null;
			try {
				errorObj = json.getJSONObject(WS_JSON_ERROR);
				if (errorObj.has(WS_JSON_CODE) && errorObj.has(WS_JSON_MESSAGE)){
					// getString also accepts a numeric code, e.g. 42 gives the popin level and 404
					// gives the silent level.
					if (Integer.parseInt(errorObj.getString(WS_JSON_CODE)) >= 100) return WS_ERROR_YES;
					else return WS_ERROR_YES_POPIN;
				}
			} catch (JSONException e) {}
							
		}
		return WS_ERROR_NO;
	}

	
	/**
	 * mContext has to be an Activity for the dialog to be shown; malformed JSON shows nothing.
	 */
	private void showErrorPopin(String json){
		
		JSONObject obj;
		try {
			obj = new JSONObject(json);	
			JSONObject errorObj = obj.getJSONObject(WS_JSON_ERROR);
			
			//Create the error dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(errorPopinTitle);
			builder.setMessage(errorObj.getString(WS_JSON_MESSAGE));
			builder.setNegativeButton("Ok",null);
			builder.create().show();	
		} catch (JSONException e) {}
		
			
	}



}
