package zws.qx.service;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class ServiceParserTest {

	private ServiceRecord parse( String xml) throws Exception {
		ServiceParser insParser = new ServiceParser();
		XMLReader rdr = XMLReaderFactory.createXMLReader( "org.apache.xerces.parsers.SAXParser");
		rdr.setContentHandler( insParser);
		rdr.parse( new InputSource( new StringReader( xml)));
		return insParser.getServiceRecord();
	}

	@Test
	public void serviceTagFillsRecord() throws Exception {
		ServiceRecord record = parse( "<service-config><service host='h' port='81' soap-service-path='p'"
				+ " soap-service-name='n' soap-service-method='m'/></service-config>");
		assertEquals( "h", record.getHostName());
		assertEquals( "81", record.getPort());
		assertEquals( "p", record.getSoapServicePath());
		assertEquals( "n", record.getSoapServiceName());
		assertEquals( "m", record.getSoapServiceMethod());

		record = parse( "<service-config/>");
		assertNotNull( record);
		assertNull( record.getHostName());
	}
}
