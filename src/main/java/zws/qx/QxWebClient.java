package zws.qx;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import zws.qx.xml.QxXML;

/**
 * Runs a qx on a QxService hosted on a remote server, over HTTP and SOAP, as its QxContext instructs.
 * The request is a SOAP 1.1 envelope whose body element is named after the operation and holds
 * "java-services-package", "java-service-classname" and "qx" elements; the text of the reply's
 * "return" element is the result.
 */
public class QxWebClient {

	public static QxWebClient materializeClient() {
		return new QxWebClient();
	}

	public QxXML executeQx( QxContext ctx, QxXML qx) throws Exception {
		String port = ctx.get( "soap-port");
		URL url = new URL( "http://" + ctx.get( "soap-hostname") + ( null == port ? "" : ":" + port)
				+ "/" + ctx.get( "soap-services-path") + "/" + ctx.get( "soap-service-name"));
		String operation = ctx.get( "soap-service-operation");
		String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<" + operation + ">"
				+ "<java-services-package>" + escape( ctx.get( "java-services-package")) + "</java-services-package>"
				+ "<java-service-classname>" + escape( ctx.get( "java-service-classname")) + "</java-service-classname>"
				+ "<qx>" + escape( qx.toString()) + "</qx>"
				+ "</" + operation + "></soapenv:Body></soapenv:Envelope>";

		HttpURLConnection con = (HttpURLConnection)url.openConnection();
		con.setRequestMethod( "POST");
		con.setDoOutput( true);
		con.setRequestProperty( "Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty( "SOAPAction", operation);
		// The body must be written before getResponseCode, which sends the request and reads the
		// status.
		con.getOutputStream().write( envelope.getBytes( StandardCharsets.UTF_8));
		// Any status but 200 throws, including the 500 that a SOAP 1.1 fault comes with.
		if ( HttpURLConnection.HTTP_OK != con.getResponseCode()) {
			throw new Exception( "SOAP call to " + url + " failed: HTTP " + con.getResponseCode());
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Needed for getElementsByTagNameNS below, which matches nothing on a parser that is not
		// namespace aware.
		factory.setNamespaceAware( true);
		Document reply = factory.newDocumentBuilder().parse( con.getInputStream());
		// "*" takes "return" in any namespace, and only the first one counts. A reply without one
		// gives a null item and a NullPointerException.
		return new QxXML( reply.getElementsByTagNameNS( "*", "return").item( 0).getTextContent());
	}

	/**
	 * Element text needs only & and < escaped, with & first so the &lt; it adds stays intact. A
	 * null instruction throws NullPointerException here.
	 */
	private String escape( String text) {
		return text.replace( "&", "&amp;").replace( "<", "&lt;");
	}
}
