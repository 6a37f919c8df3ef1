package zws.qx;

import java.util.HashMap;
import java.util.Map;

/**
 * Named instructions that tell a qx client how and where to run a qx.
 */
public class QxContext {

	/**
	 * A later set of the same name replaces the earlier instruction.
	 */
	public void set( String name, String value) {
		values.put( name, value);
	}

	/**
	 * Returns the instruction, or null if it is not set.
	 */
	public String get( String name) {
		return (String)values.get( name);
	}

	private Map values = new HashMap();
}
