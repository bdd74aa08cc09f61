package fr.caldano.wsmanager;

import com.milerix.manager.conf.APLocalConfiguration;
import com.milerix.util.APBase64;

import com.milerix.MileRix;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class for decoding web url
 *
 */
@Deprecated
public class APBaseUrl {
	
	/**
	 * Decode a url for a WebService
	 * @param action String with the name of the WebService
	 * @param param (Map<String,String>): Optional, Map containing the parameters of the WS
	 * @param format String
	 * @return URL to request
	 */
	public static String getBaseUrl(String action, Map<String,String> param, String format){
		 // The default domain ends with "&", so the key parameter can be appended directly after
		 // it.
		 return getBaseUrlWithCustomDomain(getDefaultDomain(), action, param, format);
	}
	
	/**
	 * Decode a url for a WebService
	 * @param domain String with the domain to use, the default domain if null
	 * @param action String with the name of the WebService
	 * @param param (Map<String,String>): Optional, Map containing the parameters of the WS
	 * @param format String
	 * @return URL to request
	 */
	public static String getBaseUrlWithCustomDomain(String domain, String action, Map<String,String> param, String format){
		APLocalConfiguration lConfiguration = MileRix.getInstance().getLocalConfiguration();
		//Call the WebService by convention
		String key = "key=" + APBase64.encodeStrtoStr(lConfiguration.getAppKey());
		String deviceuid = "&deviceuid=" + APBase64.encodeStrtoStr(lConfiguration.getDeviceuid());
		String actionParam = "&action=" + APBase64.encodeStrtoStr(action);

		//Add the format
		String formatParam = "";
		if (format != null)
			formatParam = "&format=" + APBase64.encodeStrtoStr(format);
		
		//Add the parameters
		String paramString = "";
		// Keys follow the map's iteration order, so a HashMap gives no fixed parameter order,
		// while a LinkedHashMap keeps insertion order.
		if (param != null && param.size() > 0) {
			//Use a iterator to go through the Map in a decent way
			Iterator<String> itr = param.keySet().iterator();
			while (itr.hasNext()) {
				//Next Key and value
				String nextKey = itr.next();
				//Convert to Base64
				String nextValue = APBase64.encodeStrtoStr(param.get(nextKey));
				//Concatenation
				paramString = paramString + "&" + nextKey+ "=" + nextValue;
			}
		}
		
		//Test domain null
		if (domain == null) domain = getDefaultDomain();
		
		//Return the url
		return domain.concat(key.concat(deviceuid.concat(actionParam.concat(formatParam.concat(paramString)))));
	}
	
	/**
	 * Returns null for a null map; otherwise returns an insertion-ordered copy in which the second
	 * loop replaces every value with its Base64 form.
	 */
	public static LinkedHashMap<String, String> convertMapValuesToBase64(Map<String, String> param){
	//Create the final Map
		LinkedHashMap<String, String> paramFinal = new LinkedHashMap<String, String>();
		
		//There is no parameters
		if (param == null){
			return null;
		}
		
		//Use a iterator to go through the Map in a decent way
		for (String key : param.keySet()) {
    		paramFinal.put(key, param.get(key));
		}
		
		//Use a iterator to go through the Map in a decent way
		for (String key : param.keySet()) {
    		paramFinal.put(key, APBase64.encodeStrtoStr(param.get(key)));
		}
		
		//That's all
		return paramFinal;
	}
	
	
	public static String getDefaultDomain(){
		//Get the configuration
		APLocalConfiguration lConfiguration = MileRix.getInstance().getLocalConfiguration();
		//Deduce the default domain
		return "https://" + lConfiguration.getAppName() + ".ws-panel.example/?version=" + APBase64.encodeStrtoStr(lConfiguration.getAppVersion().replace(".", "")) + "&";
	}
	
	
	public static String getSDKDomaine(){
		//Get the configuration
		APLocalConfiguration lConfiguration = MileRix.getInstance().getLocalConfiguration();
		//Deduce the default domain
		return "https://sdk-" + lConfiguration.getAppName() + ".ws-panel.example/?sdkversion=" + APBase64.encodeStrtoStr("4.0.0") + "&";
	}

}
