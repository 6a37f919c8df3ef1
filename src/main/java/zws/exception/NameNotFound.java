package zws.exception;

/**
 * Thrown when nothing is defined for a name.
 */
public class NameNotFound extends Exception {

	/**
	 * Only the message is carried; no cause exception is kept.
	 */
	public NameNotFound( String message) {
		super( message);
	}
}
