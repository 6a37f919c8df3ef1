package zws.qx.service;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * SAX handler that builds a ServiceRecord from the attributes of the "service" tag.
 */
public class ServiceParser extends DefaultHandler {

	/**
	 * The main product of this parse: a ServiceRecord object
	 */
	ServiceRecord serviceRecord = null;

	public ServiceParser() {
		super();
		// The record is created at the first service tag, so getServiceRecord returns null
		// when no service tag appears.
	}
	
    /**
     * Process the opening tag for an element.
     */
    public void startElement( String uri, String localName,  String qName, Attributes attribs) {
		try {
			// The service record has one tag - ignore other 
			if ( "service".equalsIgnoreCase( localName)) {
				prepareServiceRecord( attribs);
			}
		} 
		catch (Exception e) {
			// Errors are printed and swallowed so the SAX parse continues, which can leave the
			// record partly filled.
			e.printStackTrace();
		}
    }

    /**
     * Process the closing tag for an element.
     */
    public void endElement (String uri, String localName, String qName) {
		// Service record has only the "service" tag
    }
    
    private void prepareServiceRecord( Attributes attribs) throws Exception {
		// If several service tags appear, a later attribute with the same name overwrites the
		// earlier one.
		if ( null == serviceRecord) {
			serviceRecord = new ServiceRecord();
		}
		for (int idx = 0; idx < attribs.getLength(); idx++) {
			// The qualified name is used as the key, so any namespace prefix is kept in it.
			String key = attribs.getQName( idx);
			String value = attribs.getValue( idx);
			serviceRecord.set( key, value);
		}
    }
    
    public ServiceRecord getServiceRecord() {
		return serviceRecord;
    }
    
    
    public static void main( String[] args) {
		
		try {
			// The service tag is nested inside a wrapper element here, which the handler ignores.
			String xmlDoc = "<service-config><service name='recorderService' protocol='http' host='qx-finder.example'/></service-config>";
			InputSource src = new InputSource( new StringReader( xmlDoc));
		
			ServiceParser serviceParser = new ServiceParser();
            XMLReader rdr = XMLReaderFactory.createXMLReader(
							"org.apache.xerces.parsers.SAXParser"
							);
							
			rdr.setContentHandler( serviceParser);
			rdr.setFeature( "http://xml.org/sax/features/validation", false);
			rdr.parse( src);
			
			serviceParser.getServiceRecord();
		}
		catch ( Exception e) {
			e.printStackTrace();
		}
    }

}
