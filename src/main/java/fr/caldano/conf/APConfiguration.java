package fr.caldano.conf;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Class containing the SDK configuration
 *
 */
@Documented
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.TYPE})
@Deprecated
public @interface APConfiguration {

    /**
     * Application name (appName)
     * @return APPlication name (appName)
     */
    public abstract String appName();

    /**
     * Password to authenticate with a Web Service
     * @return Password to authenticate with a Web Service
     */
    public abstract String appkey();

    /**
     * Identifier of the project using Push
     * @return Identifier of the project using Push
     */
    public abstract String projectID() default "0000";

    /**
     * Application icon for the notification that the SDK can send
     * @return Application icon for the notification that the SDK can send
     */
    public abstract int notificationIcon() default 0;
    // Unlike appName, appkey and myActivity, this member has a default, so annotated classes may
    // leave it out.
    public abstract String notificationBackgroundColor() default "";

	/**
     * Class that needs to be opened during the opening of the notification
     * @return Class that needs to be opened during the opening of the notification 
     */
    public abstract Class myActivity();

}
