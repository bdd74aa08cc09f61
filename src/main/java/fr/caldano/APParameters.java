package fr.caldano;

/**
 * Configuration of the SDK, filled by APConfManager.loadSavedConfig.
 *
 */
@Deprecated
public class APParameters {

	private static String appKey;
	private static String appName;
	private static String appVersion;
	private static Class myActivity;
	private static int notificationIcon;
	private static String senderId;

	public static void setAppKey(String appKey) {
		APParameters.appKey = appKey;
	}

	public static void setAppName(String appName) {
		APParameters.appName = appName;
	}

	public static void setAppVersion(String appVersion) {
		APParameters.appVersion = appVersion;
	}

	/**
	 * @return Class that needs to be opened when a push popin is closed
	 */
	public static Class getMyActivity() {
		return myActivity;
	}

	public static void setMyActivity(Class myActivity) {
		APParameters.myActivity = myActivity;
	}

	public static void setNotificationIcon(int notificationIcon) {
		APParameters.notificationIcon = notificationIcon;
	}

	public static void setSenderId(String senderId) {
		APParameters.senderId = senderId;
	}
}
