/*
 * Manual check that sets the finder host property, looks up the "synchronization" service record,
 * and builds its client, printing any exception's stack trace.
 */
import zws.application.Names;
import zws.application.Properties;
import zws.qx.QxWebClient;
import zws.qx.service.QxServiceFinder;

public class TestServiceFinder {
	public static void main( String[] args) {
		TestServiceFinder test = new TestServiceFinder();
		try {
			test.run( null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void run( String repName) throws Exception {
		// Must come before materializeFinder, because a lookup that misses the cache fails when
		// this property is unset.
		Properties.set( Names.SERVICE_FINDER_HOSTNAME, "qx-finder.example");
		
		QxServiceFinder finder = QxServiceFinder.materializeFinder("synchronization");
		finder.getServiceRecord();
		// A ClassCastException here, if the client is not a QxWebClient, is caught and printed in
		// main.
		QxWebClient result = (QxWebClient)finder.materializeClient();
	}
}
