package fr.caldano.logs;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Add a Log to the SDK by module.
 *
 */
@Deprecated
public class APLog {

	/**
	 * SDK types
	 */
	public enum SDK{
		INIT("INITIALISATION"),
		PUB("MODULE ADS"),
		SONDAGE("MODULE POLL"),
		STATS("MODULE STATS"),
		PUSH("MODULE PUSH"),
		TUTO("MODULE TUTORIAL"),
		CRASH("MODULE CRASH REPORT"),
		LOCALISATION("MODULE LOCATION"),
		NOTE("MODULE NOTE"),
		HASMESS("MODULE HAS MESS"),
		APWSMANAGER("APWS MANAGER"),
		APTEXTMANAGER("APTEXT MANAGER");
		
		/**
		 * The label given here is what toString returns and what printAPLog forwards, so renaming
		 * a constant does not change the log output.
		 */
		private SDK(String str)
	    {
	        text = str;
	    }
		
	    @Override public String toString(){return text;}
		     
	    private final String text;

	}
	
	
	
	/**
	 * Types of Log in the SDK.
	 */
	public static enum TypeLog{
		/**
		 * Nothing
		 */
		NONE,
		/**
		 * Everything
		 */
		FULL
	};
	
	
	private static HashSet<TypeLog> state = new HashSet<TypeLog>(Arrays.asList(TypeLog.FULL));
	
	/**
	 * Set the types of Log in the SDK
	 * @param type (HashSet<TypeLog>): Type of Log
	 * 	NONE: Nothing,
	 * 	FULL: Everything
	 */
	public static void setAPLogType(HashSet<TypeLog> type){
		APLog.state = type;
	}

	
	/**
	 * Add a new Log in the SDK.
	 * This function is used within the SDK.
	 * @param module (SDK): module which is logging
	 * @param logString message to log
	 */
	public static void printAPLog(SDK module, String logString){
		// The module's label is forwarded rather than the enum name, e.g. PUB logs as "MODULE
		// ADS".
		if (state.contains(TypeLog.FULL))
			com.milerix.util.APLog.printAPLog( module.text,logString);
	}
}
