/*
 * JUnit 3 tests for SimpleParameter and CompoundParameter: reading back name and value, nesting
 * compound parameters inside each other, and printing a nested tree as indented XML to standard
 * output.
 */
package ar.com.daldadex.esb.client;

import java.io.IOException;

import junit.framework.TestCase;
import junit.textui.TestRunner;

import org.jdom.output.XMLOutputter;

public class ParameterTest extends TestCase {

	public ParameterTest(String arg0) {
		super(arg0);
	}

	/**
	 * Unidad de prueba
	 */
	public static void main(String[] args) {
		
		TestRunner.run(ParameterTest.class);
	}

	public void testName() {
		Parameter param = new SimpleParameter("a", "1");
		assertEquals("a", param.getName());
	}

	public void testValue() {
		Parameter param = new SimpleParameter("a", "1");
		assertEquals("1", param.getValue());
	}

	public void testAdd() {
		Parameter param1 = new CompoundParameter("groupA");
		param1.addChild("a1", "3");
		param1.addChild("a2", "4");
		Parameter param2 = new CompoundParameter("groupB");
		param2.addChild("b1", "3");
		param2.addChild("b2", "4");
		Parameter param3 = new CompoundParameter("groupC");
		param3.addChild("c1", "333");
		param3.addChild(param1);
		param3.addChild(param2);
		
		// The assertion expects the compound value written as name{child, child, ...} in insertion
		// order, with a nested group expanded in place: groupC{c1=333, groupA{a1=3,...
		assertTrue(param3.getValue(), param3.getValue().startsWith("groupC{c1=333, groupA{a1=3,"));

	}

	/**
	 * Builds two "banda" groups, each with a name and a "plazos" group of rates, under "bandas";
	 * nothing is asserted, and the test fails only if writing the XML throws IOException.
	 */
	public void testReal() {
		Parameter bandaA = new CompoundParameter("banda");
		bandaA.addChild(new SimpleParameter("nombre", "A"));
		Parameter plazos = new CompoundParameter("plazos");
		plazos.addChild("d30", "3.25");
		plazos.addChild("d60", "3.60");
		plazos.addChild("d90", "3.85");
		plazos.addChild("d120", "4.00");
		plazos.addChild("d180", "4.50");
		bandaA.addChild(plazos);

		Parameter bandaB = new CompoundParameter("banda");
		bandaB.addChild(new SimpleParameter("nombre", "B"));
		// Reassigning the local variable leaves the first "plazos" group attached to bandaA;
		// bandaB gets a new one.
		plazos = new CompoundParameter("plazos");
		plazos.addChild("d30", "3.85");
		plazos.addChild("d60", "4.40");
		plazos.addChild("d90", "4.62");
		plazos.addChild("d120", "4.95");
		plazos.addChild("d180", "5.50");
		bandaB.addChild(plazos);

		Parameter bandas = new CompoundParameter("bandas");
		
		bandas.addChild(bandaA);
		bandas.addChild(bandaB);

		// Indentation and newlines only make the printed XML readable.
		XMLOutputter out = new XMLOutputter();
		out.setIndent(true);
		out.setNewlines(true);
		try {
			out.output(bandas.toElement(), System.out);
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}
}
