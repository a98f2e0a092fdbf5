/*
 * JUnit 3 tests for ESBRequest: distinct ids from setId, the XML each parameter type produces, and
 * the reason codes for a blank code and a null value.
 */
package ar.com.daldadex.esb.client;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class ESBRequestTest extends TestCase {

	public ESBRequestTest(String arg0) {
		super(arg0);
	}
	
	/**
	 * Unidad de prueba
	 */
	public static void main(String[] args) {
		
		TestRunner.run(ESBRequestTest.class);
	}

	protected void setUp() throws Exception {
		super.setUp();
		
	}
	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * Prueba de generación de id
	 * 
	 * @throws Exception
	 */
	public void testGetId() throws Exception {
		
		ESBRequest rq1 = new ESBRequest("TEST_1");
		ESBRequest rq2 = new ESBRequest("TEST_2");
		// setId builds host name + "_" + batch + "." + sequence, so the two ids differ only in the
		// sequence, as in "host_1.1" and "host_1.2".
		rq1.setId(1, 1);
		rq2.setId(1, 2);
		assertTrue("DUP ID", ! rq1.getId().equals(rq2.getId()));
	}

	/**
	 * Prueba del XML con cada tipo de valor, y del codigo en blanco
	 */
	public void testXml() throws Exception {
		ESBRequest rq = new ESBRequest("TEST_1");
		rq.setParameter("a", "1");
		rq.setParameter("b", new String[] { "x", "y" });
		// The bytes 1, 2, 3 encode in Base64 to "AQID", inside a CDATA section.
		rq.setParameter("c", new byte[] { 1, 2, 3 });
		// The element takes the SimpleParameter's own name "e", not the key "d".
		rq.setParameter("d", new SimpleParameter("e", "2"));
		String xml = rq.toString();
		// Only the tail is checked, since the root carries the current user name.
		assertTrue(xml, xml.endsWith("<param name=\"a\">1</param><group name=\"b\"><item>x</item><item>y</item></group>"
				+ "<param name=\"c\"><![CDATA[AQID]]></param><param name=\"e\">2</param></request>"));
		try {
			// A code of only spaces trims to empty and is rejected.
			new ESBRequest(" ");
			fail("codigo en blanco aceptado");
		} catch (ESBClientException e) {
			assertEquals(ESBConstants.RC_TOPIC_NULL, e.getReasonCode());
		}
		try {
			rq.setParameter("f", null);
			fail("valor nulo aceptado");
		} catch (ESBClientException e) {
			assertEquals(ESBConstants.RC_REQ_PARM_VALUE_NULL, e.getReasonCode());
		}
	}

}
