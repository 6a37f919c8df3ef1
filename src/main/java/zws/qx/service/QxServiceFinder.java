package zws.qx.service;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import zws.application.Names;
import zws.application.Properties;
import zws.exception.NameNotFound;
import zws.qx.QxContext;
import zws.qx.QxWebClient;
import zws.qx.xml.QxXML;

/**
 *
*  Finds the services that are mapped to names using the Service Finder QxService
 */
public class QxServiceFinder {

	/**
	 * Static method to construct instances of this class.
	 * It is paired with the materializeClient() method.
	 */
	public static QxServiceFinder materializeFinder( String serviceName) throws Exception {
		return new QxServiceFinder( serviceName);
	}
	
	/**
	 * Private constructor.
	 * Instances are created through materializeFinder().
	 */
	private QxServiceFinder( String serviceName) throws Exception {
		// The lookup runs in the constructor, so a finder is never handed out before its record
		// has been fetched or taken from the cache.
		retrieveServiceRecord( serviceName);
	}
	
	//ServiceRecord is the record this finder was looking up
	private ServiceRecord svcRecord = null;

	/**
	 * Returns a record of service, if defined
	 */
	public ServiceRecord getServiceRecord() {
		return svcRecord;
	}
	
	/** Packages up the qx from the service record of this finder.
	 * Prepares a Qx Context with the instructions from this finder.
	 * Qx Context is specific to QxWebClient and
	 * the prepared QxContext will instruct the QxWebClient to talk using
	 * HTTP and SOAP protocols.
	 *	@return QxContext with instructions to materialize a service client.
	 */
	public QxContext prepareQxWebClientContext( String svcPackage, String svcClassName) {
		QxContext ctx = new QxContext();
		// tells QxWebClient which QxService class to use
		ctx.set( "java-services-package", svcPackage);
		ctx.set( "java-service-classname", svcClassName);
		
		// the following instruct QxWebClient that the QxService it hosts is hosted on a remote server 
		ctx.set( "soap-hostname", svcRecord.getHostName());
		ctx.set( "soap-port", svcRecord.getPort());
		ctx.set( "soap-services-path", svcRecord.getSoapServicePath());
		ctx.set( "soap-service-name", svcRecord.getSoapServiceName());
		ctx.set( "soap-service-operation", svcRecord.getSoapServiceMethod());
		
		return ctx;
	}

	
	/**
	 * Uses the ServiceRecord to materialize a client.
	 */
	public Object materializeClient() throws Exception {
		// Delegates entirely to the record, so the client reflects whatever attributes the finder
		// service returned.
		return svcRecord.materializeServiceClient();
	}

	/**
	 * Uses the Service Finder QxService to retrieve the Service Record for 
	 * service with the name requested.
	 * 
	 * @param serviceName
	 * @throws Exception
	 */
	private void retrieveServiceRecord( String serviceName) throws Exception {
		// lookup cache first
		if ( serviceRecordsCache.containsKey( key( serviceName))) {
			// Cache keys are lower-cased, so "Sync" and "sync" share one record and only the first
			// lookup reaches the server.
			svcRecord = (ServiceRecord)serviceRecordsCache.get( key( serviceName));
			return;
		}

		// get the qx for the next steps, prepare it
		QxContext ctx = prepareFinderContext();
		// escape the name so it cannot alter the XML instruction
		String escapedName = serviceName.replace( "&", "&amp;").replace( "<", "&lt;").replace( "\"", "&quot;");
		QxXML dataInstruction = new QxXML( "<find-service service=\"" + escapedName + "\"/>");
		// The finder itself is reached through a QxWebClient, using the context built by
		// prepareFinderContext.
		QxWebClient webClient = QxWebClient.materializeClient();
		QxXML result = webClient.executeQx( ctx, dataInstruction);
		
		svcRecord = unmarshallServiceRecord( result.toString());
		// Only records that pass this check reach the cache.
		if ( null == svcRecord) {
			throw new NameNotFound( "No service record defined for: " + serviceName);
		}
		
		// caches the record for the entire application
		serviceRecordsCache.put( key( serviceName), svcRecord);
	}
	
	
	/**
	 * Packages up the qx to lookup a service.
	 * Prepares a Qx Context with the instructions for this finder.
	 * Qx Context is specific to QxWebClient and asks it to use
	 * ServiceRecordQxService in zws.qx.service over HTTP and SOAP.
	 *	@return QxContext with instructions for a QxWebClient to find new service.
	 */
	private QxContext prepareFinderContext() throws Exception {
		QxContext ctx = new QxContext();
		// tells QxWebClient which QxService class to use
		ctx.set( "java-services-package", "zws.qx.service");
		// These names must match the service deployed on the finder host.
		ctx.set( "java-service-classname", "ServiceRecordQxService");
		
		// the following instruct QxWebClient that the QxService it hosts is hosted on a remote server 
		ctx.set( "soap-hostname", lookupFinderHost());
		// No soap-port is set for the finder, unlike prepareQxWebClientContext, which takes the
		// port from the record.
		ctx.set( "soap-services-path", "ZeroWait-State/services");
		ctx.set( "soap-service-name", "QxWebService");
		ctx.set( "soap-service-operation", "runQx");
		
		return ctx;
	}
	
	/**
	 * Parses the service record XML returned by the finder service.
	 */
	private ServiceRecord unmarshallServiceRecord( String result) throws Exception {
		ServiceParser serviceParser = new ServiceParser();
		XMLReader rdr = XMLReaderFactory.createXMLReader(
							"org.apache.xerces.parsers.SAXParser"
							);
		
		rdr.setContentHandler( serviceParser);
		// Validation is off because the reply carries no schema or DTD to check against.
		rdr.setFeature( "http://xml.org/sax/features/validation", false);
		// the XML comes from a remote server; do not resolve external entities
		rdr.setFeature( "http://xml.org/sax/features/external-general-entities", false);
		rdr.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
		// Parsing fills the handler's record; the reply's root element is never checked.
		rdr.parse( new InputSource( new StringReader( result)));

		return serviceParser.getServiceRecord();
	}
	
	/**
	 * Returns the host name of the service finder, failing if it is not set.
	 */
	private String lookupFinderHost() throws Exception {
		// Fails before any network call when the host property is missing.
		if ( null == Properties.get( Names.SERVICE_FINDER_HOSTNAME))
			throw new Exception( Names.SERVICE_FINDER_HOSTNAME + " is not set.");
		return Properties.get( Names.SERVICE_FINDER_HOSTNAME);
	}
	
	private String key( String name) {
		// A null name throws NullPointerException here, before any remote call.
		return name.toLowerCase();
	}

	/**
	 * This is static, so it is shared by every finder for the life of the JVM, and entries are
	 * never removed.
	 */
	static private Map serviceRecordsCache = new HashMap();
}
