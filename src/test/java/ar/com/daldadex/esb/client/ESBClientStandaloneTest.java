/*
 * Checks the MODE_STANDALONE client, which answers a request from the file CODE.xml in the folder
 * named by "path" in the nhb.properties on the classpath. The three execute forms must all read
 * saldo from that file, must each release the file they read, and must fail when the file is
 * missing.
 */
package ar.com.daldadex.esb.client;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * Prueba del cliente standalone con el nhb.properties del classpath.
 */
public class ESBClientStandaloneTest extends TestCase {

	public void testExecute() throws Exception {
		Properties nhb = new Properties();
		nhb.load(getClass().getResourceAsStream("/nhb.properties"));
		File carpeta = new File(nhb.getProperty("path"));
		// mkdirs returns true only if it created the folder, so the finally block removes only a
		// folder this test made.
		boolean creada = carpeta.mkdirs();
		File respuesta = new File(carpeta, "CONSULTA.xml");
		FileWriter w = new FileWriter(respuesta);
		w.write("<response code=\"CONSULTA\">\n<saldo>10</saldo>\n</response>\n");
		w.close();
		try {
			ESBClient client = ESBClientFactory.createInstance(ESBClientFactory.MODE_STANDALONE);
			ESBRequest rq = client.createRequest("CONSULTA");
			ESBResponse rs = new ESBResponse();
			client.execute(rq, rs);
			assertEquals("10", rs.getParameter("saldo"));
			rs = new ESBResponse();
			client.execute(rq.toString(), rs);
			assertEquals("10", rs.getParameter("saldo"));
			rs = new ESBResponse();
			client.executeTest(rq, rs, null);
			assertEquals("10", rs.getParameter("saldo"));
			// cada llamada cierra el archivo que lee
			int abiertos = new File("/proc/self/fd").list().length;
			for (int i = 0; i < 20; i++) {
				client.execute(rq, new ESBResponse());
				client.execute(rq.toString(), new ESBResponse());
				client.executeTest(rq, new ESBResponse(), null);
			}
			assertTrue(new File("/proc/self/fd").list().length < abiertos + 20);
			try {
				client.execute(client.createRequest("SIN_ARCHIVO"), new ESBResponse());
				fail("archivo inexistente sin error");
			} catch (ESBClientException e) {
				// The expected message joins path and file name with no separator, so path is
				// expected to end with one.
				assertTrue(e.getMessage(), e.getMessage().startsWith("Archivo " + nhb.getProperty("path") + "SIN_ARCHIVO.xml no encontrado"));
			}
		} finally {
			respuesta.delete();
			if (creada) {
				carpeta.delete();
			}
		}
	}
}
