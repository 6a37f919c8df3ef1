/*
 * Checks QxServiceFinder against a local HTTP server started by FinderHost from stubs/, which
 * answers from the records in stubs/services.xml. Before each test the server starts on a free
 * port and the finder host name property is pointed at it; after each test the server is stopped.
 * The tests cover four cases: finding a record and filling a QxWebClient context from it, a repeat
 * lookup of a name that differs only in case, an unset host property, and a name with XML-special
 * characters that matches no record.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import zws.application.Names;
import zws.application.Properties;
import zws.exception.NameNotFound;
import zws.qx.QxContext;
import zws.qx.QxWebClient;
import zws.qx.service.QxServiceFinder;

/**
 * Runs QxServiceFinder against the finder host stand-in in stubs/. The record cache is static,
 * so each test looks up a name of its own.
 */
public class QxServiceFinderTest {

	private HttpServer finderHost = null;

	@Before
	public void startFinderHost() throws Exception {
		// Port 0 lets the server take any free port. The records file path is relative to the
		// working directory, and the server reads it again at each request.
		finderHost = FinderHost.start( 0, "stubs/services.xml");
		// The value is host plus port, because the server's port is only known once it has
		// started.
		Properties.set( Names.SERVICE_FINDER_HOSTNAME, "localhost:" + finderHost.getAddress().getPort());
	}

	@After
	public void stopFinderHost() {
		finderHost.stop( 0);
	}

	@Test
	public void findsRecordAndMaterializesClient() throws Exception {
		QxServiceFinder finder = QxServiceFinder.materializeFinder( "synchronization");
		assertTrue( finder.materializeClient() instanceof QxWebClient);
		QxContext ctx = finder.prepareQxWebClientContext( "zws.qx.sync", "SyncQxService");
		assertEquals( "zws.qx.sync", ctx.get( "java-services-package"));
		assertEquals( "SyncQxService", ctx.get( "java-service-classname"));
		assertEquals( "qx-sync.example", ctx.get( "soap-hostname"));
		assertEquals( "8080", ctx.get( "soap-port"));
		assertEquals( "sync/services", ctx.get( "soap-services-path"));
		assertEquals( "SyncService", ctx.get( "soap-service-name"));
		assertEquals( "synchronize", ctx.get( "soap-service-operation"));
	}

	@Test
	public void secondLookupInOtherCaseIsCached() throws Exception {
		QxServiceFinder.materializeFinder( "recorderService");
		// With the server stopped, the next lookup gets its record without any request reaching
		// the server.
		finderHost.stop( 0);
		assertEquals( "qx-recorder.example", QxServiceFinder.materializeFinder( "RECORDERSERVICE").getServiceRecord().getHostName());
	}

	@Test
	public void unsetFinderHostFailsNamingIt() {
		// Properties is one static map for the whole JVM. @Before sets this property again for the
		// next test.
		Properties.set( Names.SERVICE_FINDER_HOSTNAME, null);
		Exception e = assertThrows( Exception.class, () -> QxServiceFinder.materializeFinder( "unset-host"));
		assertTrue( e.getMessage().contains( Names.SERVICE_FINDER_HOSTNAME));
	}

	@Test
	public void unknownNameReachesFinderHostIntactAndIsNotFound() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// FinderHost runs in this JVM and reports each lookup with System.out.println, so
		// capturing stdout shows what it received.
		System.setOut( new PrintStream( printed, true));
		try {
			assertThrows( NameNotFound.class, () -> QxServiceFinder.materializeFinder( "no&such<\"service"));
		} finally {
			System.setOut( out);
		}
		// The printed name must equal the one sent, with its &, < and " intact, and must have
		// matched 0 records.
		assertTrue( printed.toString().contains( "find-service no&such<\"service: 0 record(s)"));
	}
}
