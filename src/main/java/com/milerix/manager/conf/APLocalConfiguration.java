package com.milerix.manager.conf;

/**
 * The app's configuration, read by MileRix.init from its APConfiguration annotation.
 *
 */
public class APLocalConfiguration {
    private final String appKey;
    private final String appName;
    private final String appVersion;
    private final int pushIcon;
    private final String googleProjectID;
    private final String deviceuid;
    private final Class<?> myActivity;

    public APLocalConfiguration(String appKey, String appName, String appVersion, int pushIcon,
                                String googleProjectID, String deviceuid, Class<?> myActivity) {
        this.appKey = appKey;
        this.appName = appName;
        this.appVersion = appVersion;
        this.pushIcon = pushIcon;
        this.googleProjectID = googleProjectID;
        this.deviceuid = deviceuid;
        this.myActivity = myActivity;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * The versionName of the app's package.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public int getPushIcon() {
        return pushIcon;
    }

    public String getGoogleProjectID() {
        return googleProjectID;
    }

    /**
     * A UUID made at the first launch and kept in the preferences.
     */
    public String getDeviceuid() {
        return deviceuid;
    }

    /**
     * The activity a push opens.
     */
    public Class<?> getMyActivity() {
        return myActivity;
    }
}
