package zws.application;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's properties: one set, in memory, shared by the whole application.
 */
public class Properties {

	/**
	 * Setting a name again replaces its value; setting null makes get return null, as if unset.
	 */
	public static void set( String name, String value) {
		properties.put( name, value);
	}

	/**
	 * Returns the value of the property, or null if it is not set.
	 */
	public static String get( String name) {
		return (String)properties.get( name);
	}

	static private Map properties = new HashMap();
}
