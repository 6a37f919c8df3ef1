package zws.qx.service;

import java.util.HashMap;
import java.util.Map;

import zws.qx.QxWebClient;

/**
 * The record of a service: the attributes of its "service" tag, as the finder service returns them.
 */
public class ServiceRecord {

	public void set( String key, String value) {
		attributes.put( key, value);
	}

	/**
	 * Each getter returns null when the finder's tag lacks that attribute.
	 */
	public String getHostName() {
		return (String)attributes.get( "host");
	}

	public String getPort() {
		return (String)attributes.get( "port");
	}

	public String getSoapServicePath() {
		return (String)attributes.get( "soap-service-path");
	}

	public String getSoapServiceName() {
		return (String)attributes.get( "soap-service-name");
	}

	public String getSoapServiceMethod() {
		return (String)attributes.get( "soap-service-method");
	}

	/**
	 * Materializes the client for the record's protocol.
	 */
	public Object materializeServiceClient() throws Exception {
		// Only "http", in any case, has a client. A missing protocol attribute is null, which
		// equalsIgnoreCase rejects, so the message then ends in "null".
		String protocol = (String)attributes.get( "protocol");
		if ( "http".equalsIgnoreCase( protocol)) {
			return QxWebClient.materializeClient();
		}
		throw new Exception( "No service client for protocol: " + protocol);
	}

	private Map attributes = new HashMap();
}
