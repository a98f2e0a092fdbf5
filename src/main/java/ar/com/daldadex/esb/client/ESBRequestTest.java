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
		// The id is assigned only by setId, so both requests return null here and getId().equals
		// throws NullPointerException.
		assertTrue("DUP ID", ! rq1.getId().equals(rq2.getId()));
	}

}
