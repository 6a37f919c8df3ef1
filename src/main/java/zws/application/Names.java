package zws.application;

/**
 * Names of the application's properties.
 */
public class Names {
	/** The property that holds the host name of the service finder */
	public static final String SERVICE_FINDER_HOSTNAME = "zws.service-finder.hostname";
}
