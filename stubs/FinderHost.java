/*
 * Stand-in for the finder host's web service, which can't be had here. It speaks the SOAP envelope
 * that zws.qx.QxWebClient sends, and answers the find-service qx of zws.qx.service.ServiceRecordQxService
 * with the matching "service" element of a records file.
 * Usage: java stubs/FinderHost.java [port] records-file
 */
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FinderHost {

	public static void main( String[] args) throws Exception {
		start( args.length > 1 ? Integer.parseInt( args[0]) : 80, args[args.length - 1]);
	}

	/**
	 * Starts answering on the port (0 for any free one), reading the records file at each request.
	 */
	public static HttpServer start( int port, String recordsFile) throws Exception {
		HttpServer server = HttpServer.create( new InetSocketAddress( port), 0);
		server.createContext( "/", exchange -> {
			try {
				answer( exchange, recordsFile);
			} catch (Exception e) {
				System.out.println( exchange.getRequestURI() + ": " + e);
				exchange.sendResponseHeaders( 500, -1);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	private static void answer( HttpExchange exchange, String recordsFile) throws Exception {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		Document request = builder.parse( exchange.getRequestBody());
		String service = text( request, "java-services-package") + "." + text( request, "java-service-classname");
		if ( !"/ZeroWait-State/services/QxWebService".equals( exchange.getRequestURI().getPath())
				|| 0 == request.getElementsByTagName( "runQx").getLength()
				|| !"zws.qx.service.ServiceRecordQxService".equals( service)) {
			System.out.println( exchange.getRequestURI() + " " + service + ": not served");
			exchange.sendResponseHeaders( 404, -1);
			return;
		}

		String name = builder.parse( new InputSource( new StringReader( text( request, "qx"))))
				.getDocumentElement().getAttribute( "service");
		Document reply = builder.newDocument();
		Element record = reply.createElement( "service-record");
		NodeList services = builder.parse( recordsFile).getElementsByTagName( "service");
		for ( int idx = 0; idx < services.getLength(); idx++) {
			Element each = (Element)services.item( idx);
			if ( each.getAttribute( "name").equalsIgnoreCase( name)) {
				record.appendChild( reply.importNode( each, true));
			}
		}
		System.out.println( "find-service " + name + ": " + record.getChildNodes().getLength() + " record(s)");

		StringWriter result = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform( new DOMSource( record), new StreamResult( result));
		byte[] envelope = ( "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<runQxResponse><return>" + result.toString().replace( "&", "&amp;").replace( "<", "&lt;")
				+ "</return></runQxResponse></soapenv:Body></soapenv:Envelope>").getBytes( StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set( "Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders( 200, envelope.length);
		exchange.getResponseBody().write( envelope);
	}

	private static String text( Document doc, String tag) {
		Node node = doc.getElementsByTagName( tag).item( 0);
		return null == node ? null : node.getTextContent();
	}
}
