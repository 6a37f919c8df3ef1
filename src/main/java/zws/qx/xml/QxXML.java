package zws.qx.xml;

/**
 * The XML text of a qx, or of its result.
 */
public class QxXML {

	private String xml = null;

	public QxXML( String xml) {
		this.xml = xml;
	}

	/**
	 * Returns the XML text.
	 */
	public String toString() {
		// Returned exactly as given, unparsed and unchecked, so it may be null.
		return xml;
	}
}
