/*
 * Exercises the ESB client against an ESBServer started once on the loopback port that Messages
 * gives for "esb-port". That server answers from a shared temporary folder, so files written by
 * one test stay for the later ones. Most tests get a fresh MODE_NEWINSTANCE client, build requests
 * and compare the ESBResponse with what ESBServer computes. Depending on the request it sends an
 * echo of each parameter, pages of lines from CODE.txt, appended upload logs, or a 100-character
 * header followed by raw file bytes.
 */
package ar.com.daldadex.esb.client;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import junit.framework.TestCase;

import esbserver.ESBServer;

/**
 * Pruebas del cliente contra el stand-in del ESB, levantado en el puerto de los recursos.
 */
public class ESBClientImplTest extends TestCase {

	/**
	 * Static so that only the first setUp creates the folder and starts the server; a second
	 * ServerSocket on the same port would fail.
	 */
	private static File carpeta;

	protected void setUp() throws Exception {
		if (carpeta == null) {
			carpeta = Files.createTempDirectory("esb").toFile();
			// The server thread is a daemon and keeps running for all later tests in the JVM.
			new ESBServer(Messages.getInteger("esb-port"), carpeta).start();
		}
	}

	private ESBClient cliente() throws ESBClientException {
		return ESBClientFactory.createInstance(ESBClientFactory.MODE_NEWINSTANCE, "localhost", Messages.getInteger("esb-port"));
	}

	/**
	 * mkdirs lets nested paths such as "ifs/a.txt" and "LIB/ARCH/MIEMBRO" be written into the
	 * shared folder.
	 */
	private void escribir(File f, String texto) throws IOException {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(texto);
		w.close();
	}

	/**
	 * Reads until read() returns -1, then decodes with the platform charset.
	 */
	private String leer(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c >= 0; c = in.read()) {
			b.write(c);
		}
		return b.toString();
	}

	public void testFactory() throws Exception {
		assertTrue(ESBClientFactory.createInstance() instanceof ESBClientImpl);
		try {
			// 99 matches no mode constant, so the factory is expected to throw.
			ESBClientFactory.createInstance(99);
			fail("modo desconocido aceptado");
		} catch (ESBClientException e) {
		}
		try {
			ESBClientFactory.createInstance(ESBClientFactory.MODE_PRODUCTION, "localhost", 2424);
			fail("host y port aceptados fuera de MODE_NEWINSTANCE");
		} catch (ESBClientException e) {
		}
	}

	public void testErroresDeConexion() throws Exception {
		// Binding port 0 picks a free port; closing it right away leaves a port where connections
		// are refused, which should give reason code 1000.
		ServerSocket s = new ServerSocket(0);
		int cerrado = s.getLocalPort();
		s.close();
		try {
			ESBClientFactory.createInstance(ESBClientFactory.MODE_NEWINSTANCE, "localhost", cerrado).ping();
			fail("conexion rechazada sin error");
		} catch (ESBClientException e) {
			assertEquals(1000, e.getReasonCode());
		}
		try {
			// A host in the .invalid domain does not resolve, which should give reason code 1001.
			ESBClientFactory.createInstance(ESBClientFactory.MODE_NEWINSTANCE, "host.invalid", cerrado).ping();
			fail("host desconocido sin error");
		} catch (ESBClientException e) {
			assertEquals(1001, e.getReasonCode());
		}
	}

	public void testExecute() throws Exception {
		ESBClient client = cliente();
		ESBRequest rq = client.createRequest("CONSULTA");
		rq.setParameter("cuenta", "123");
		// ESBServer echoes each parameter: the array comes back as group "lista" with two "item"
		// children, and the bytes come back as "aG9sYQ==", the base64 form of "hola".
		rq.setParameter("lista", new String[] { "a", "b" });
		rq.setParameter("datos", "hola".getBytes());
		rq.setParameter("grupo", new CompoundParameter("grupo", new SimpleParameter("x", "1")));
		ESBResponse rs = new ESBResponse();
		client.execute(rq, rs);
		assertEquals("123", rs.getParameter("cuenta"));
		assertEquals(2, rs.getGroup("lista").getChildren("item").size());
		assertEquals("aG9sYQ==", rs.getParameter("datos"));
		// The echo clones the compound parameter's children as they were sent, so its child is
		// read as "param".
		assertEquals("1", rs.getGroup("grupo").getChild("param").getText());

		rs = new ESBResponse();
		client.execute(rq.toString(), rs);
		// la respuesta se serializa, aun sin leer
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The serialize and deserialize round trip comes before any getParameter call, so the
		// response must keep its result across serialization.
		new ObjectOutputStream(b).writeObject(rs);
		rs = (ESBResponse) new ObjectInputStream(new ByteArrayInputStream(b.toByteArray())).readObject();
		assertEquals("123", rs.getParameter("cuenta"));

		rs = new ESBResponse();
		((ESBClientImpl) client).execute_con(rq, rs);
		assertTrue(rs.getResult(), rs.getResult().startsWith("<response code=\"CONSULTA\""));

		rs = new ESBResponse();
		// The assertion on "OTRA" shows that the reply comes from the request string in the third
		// argument, not from rq.
		client.executeTest(rq, rs, client.createRequest("OTRA").toString());
		assertEquals("OTRA", rs.getResponse().getRootElement().getAttributeValue("code"));
		// reusada, la respuesta da el nuevo resultado
		client.execute(rq, rs);
		assertEquals("CONSULTA", rs.getResponse().getRootElement().getAttributeValue("code"));
	}

	public void testExecuteTrasConexionCortada() throws Exception {
		final ServerSocket s = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					// corta la primera conexion sin contestar; contesta en la segunda
					Socket c = s.accept();
					c.getInputStream().read();
					c.setSoLinger(true, 0);
					c.close();
					c = s.accept();
					new BufferedReader(new InputStreamReader(c.getInputStream())).readLine();
					new PrintWriter(c.getOutputStream(), true).println("<response><n>2</n></response>");
				} catch (IOException e) {
				}
			}
		}.start();
		ESBClient client = ESBClientFactory.createInstance(ESBClientFactory.MODE_NEWINSTANCE, "localhost", s.getLocalPort());
		try {
			client.execute(client.createRequest("CONSULTA"), new ESBResponse());
			fail("conexion cortada sin error");
		} catch (ESBClientException e) {
			assertEquals(1000, e.getReasonCode());
		}
		ESBResponse rs = new ESBResponse();
		client.execute(client.createRequest("CONSULTA"), rs);
		assertEquals("2", rs.getParameter("n"));
		s.close();
	}

	public void testContinium() throws Exception {
		ESBClient client = cliente();
		// connect opens one connection that both executeContinium calls share, and close ends it.
		client.connect();
		assertTrue(client.isConnected());
		for (int i = 0; i < 2; i++) {
			ESBRequest rq = client.createRequest("CONSULTA");
			rq.setParameter("n", String.valueOf(i));
			ESBResponse rs = new ESBResponse();
			client.executeContinium(rq, rs);
			assertEquals(String.valueOf(i), rs.getParameter("n"));
		}
		client.close();
		assertFalse(client.isConnected());
	}

	/**
	 * ESBServer returns at most 5 lines per call and sets mas-informacion to "C" while lines
	 * remain, else "F", and desde to the next start. For 12 lines that gives [0,5) C, [5,10) C,
	 * then [10,12) F, and executeFull must gather all 12 rows in order.
	 */
	public void testExecuteFull() throws Exception {
		StringBuffer b = new StringBuffer();
		for (int i = 1; i <= 12; i++) {
			b.append("linea ").append(i).append("\n");
		}
		escribir(new File(carpeta, "PAGINAS.txt"), b.toString());
		ESBClient client = cliente();
		ESBRequest rq = client.createRequest("PAGINAS");
		rq.setParameter("desde", "0");
		ESBResponse rs = new ESBResponse();
		client.executeFull(rq, rs, false);
		List filas = rs.getGroup("filas").getChildren("fila");
		assertEquals(12, filas.size());
		for (int i = 0; i < 12; i++) {
			assertEquals("linea " + (i + 1), ((org.jdom.Element) filas.get(i)).getChildText("linea"));
		}
		// dos params que la respuesta tambien trae: cada uno toma su valor
		rq.setParameter("mas-informacion", "");
		rs = new ESBResponse();
		client.executeFull(rq, rs, false);
		assertEquals(12, rs.getGroup("filas").getChildren("fila").size());
	}

	public void testPing() throws Exception {
		assertTrue(cliente().ping() >= 0);
	}

	public void testUpload() throws Exception {
		File log = new File(carpeta, "local.log");
		escribir(log, "uno\ndos\n");
		ESBClient client = cliente();
		// ESBServer opens its log in append mode and returns the number of lines received, so two
		// uploads leave the two lines twice in upload.log.
		assertEquals(2, client.uploadLog(log));
		assertEquals(2, client.uploadLog(log));
		assertEquals(2, client.uploadBTLog(log));
		assertEquals("uno\ndos\nuno\ndos\n", new String(Files.readAllBytes(new File(carpeta, "upload.log").toPath())));
		assertEquals("uno\ndos\n", new String(Files.readAllBytes(new File(carpeta, "uploadBT.log").toPath())));
		// el stand-in contesta <error> si no puede escribir su log
		new File(carpeta, "upload.log").delete();
		new File(carpeta, "upload.log").mkdir();
		try {
			cliente().uploadLog(log);
			fail("respuesta error aceptada");
		} catch (ESBClientException e) {
		}
	}

	public void testGetFile() throws Exception {
		escribir(new File(carpeta, "ifs/a.txt"), "archivo IFS");
		// For an AS400 member ESBServer reads library/file/member under its folder.
		escribir(new File(carpeta, "LIB/ARCH/MIEMBRO"), "miembro AS400");
		assertEquals("archivo IFS", leer(cliente().getFile("ifs/a.txt")));
		assertEquals("miembro AS400", leer(cliente().getAS400Member("LIB", "ARCH", "MIEMBRO")));
		try {
			cliente().getFile("no/existe.txt");
			fail("archivo inexistente sin error");
		} catch (ESBClientException e) {
			// A missing file gets an error header instead of <OK/>, expected as reason code 1006.
			assertEquals(1006, e.getReasonCode());
		}
	}

	public void testFileExtracto() throws Exception {
		escribir(new File(carpeta, "DOC1"), "%PDF extracto");
		// ESBServer answers WS_RetrieveDocumentFromID with the file named by UniqueDocId,
		// base64-encoded in PDFStream, or with <null/> when it is absent; the decoded bytes must
		// match the file.
		assertEquals("%PDF extracto", new String(ESBClientFactory.createInstance().getFileExtracto("DOC1")));
		try {
			ESBClientFactory.createInstance().getFileExtracto("NO_EXISTE");
			fail("documento inexistente sin error");
		} catch (ESBClientException e) {
		}
	}

	public void testExecuteSDA() throws Exception {
		ESBClient client = cliente();
		ESBRequest rq = client.createRequest("SDA");
		rq.setParameter("clave", "valor");
		ESBResponse rs = new ESBResponse();
		// A request with code "SDA" has no SDA.txt, so ESBServer echoes the parameter back.
		client.executeSDA(rq, rs);
		assertEquals("valor", rs.getParameter("clave"));
	}
}
