/*
 * Stand-in del ESB: el bus real, que deriva cada transaccion a los back ends (host, WebSphere),
 * no esta en estas maquinas. Este servidor habla el protocolo de lineas del cliente sobre la
 * interfaz loopback y calcula cada respuesta a partir del request y de los archivos de su
 * carpeta; no rutea nada a ningun back end.
 *
 * Uso: java --limit-modules java.se -cp "target/classes:target/lib/*" esbserver.ESBServer [port] [carpeta]
 */
package esbserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class ESBServer extends Thread {

	private ServerSocket server;

	private File folder;

	/**
	 * Abre el puerto en la interfaz loopback; run() atiende las conexiones.
	 * @param port puerto a escuchar
	 * @param folder carpeta de los archivos que sirven las respuestas
	 */
	public ESBServer(int port, File folder) throws IOException {
		this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.folder = folder;
		setDaemon(true);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 2424;
		File folder = new File(args.length > 1 ? args[1] : ".");
		System.out.println("ESBServer escuchando en localhost:" + port + " sobre " + folder.getAbsolutePath());
		new ESBServer(port, folder).run();
	}

	/**
	 * Acepta conexiones, un thread por cada una.
	 */
	public void run() {
		while (true) {
			try {
				final Socket socket = server.accept();
				Thread t = new Thread() {
					public void run() {
						atender(socket);
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				System.err.println("ESBServer: " + e.getMessage());
				return;
			}
		}
	}

	/**
	 * Lee una linea por request y contesta una linea, hasta "<end />" o el fin del stream.
	 */
	private void atender(Socket socket) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			OutputStream os = socket.getOutputStream();
			PrintWriter out = new PrintWriter(os, true);
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				System.out.println(line);
				line = line.trim();
				if (line.equals("<end />")) {
					break;
				}
				if (line.startsWith("<getFile>")) {
					enviarArchivo(line, os);
					break;
				}
				String prefijo = "";
				if (line.startsWith("0000")) {
					prefijo = "0000";
					line = line.substring(4);
				}
				String respuesta;
				try {
					respuesta = responder(line);
				} catch (Exception e) {
					respuesta = outputter().outputString(new Element("error").setText(String.valueOf(e.getMessage())));
				}
				out.println(prefijo + respuesta);
			}
			socket.close();
		} catch (IOException e) {
			System.err.println("ESBServer: " + e.getMessage());
		}
	}

	private XMLOutputter outputter() {
		XMLOutputter o = new XMLOutputter();
		o.setOmitDeclaration(true);
		return o;
	}

	/**
	 * Calcula la respuesta de una linea: upload, uploadBT o request.
	 */
	private String responder(String line) throws Exception {
		Element rq = new SAXBuilder("org.apache.xerces.parsers.SAXParser").build(new StringReader(line)).getRootElement();
		if (rq.getName().equals("upload") || rq.getName().equals("uploadBT")) {
			List lineas = rq.getChildren("line");
			FileWriter log = new FileWriter(new File(folder, rq.getName() + ".log"), true);
			for (Iterator it = lineas.iterator(); it.hasNext();) {
				log.write(((Element) it.next()).getText() + "\n");
			}
			log.close();
			Element rs = new Element("response");
			rs.addContent(new Element("cantidad-lineas-subidas").setText(String.valueOf(lineas.size())));
			return outputter().outputString(rs);
		}
		String code = rq.getAttributeValue("code");
		if ("WS_RetrieveDocumentFromID".equals(code)) {
			File doc = new File(folder, param(rq, "UniqueDocId"));
			if (!doc.isFile()) {
				return "<null/>";
			}
			Element data = new Element("CVDocumentData");
			data.addContent(new Element("PDFStream").setText(Base64.getEncoder().encodeToString(Files.readAllBytes(doc.toPath()))));
			Element documento = new Element("documento").addContent(data);
			return outputter().outputString(new Element("response").addContent(documento));
		}
		Element rs = new Element("response").setAttribute("code", code).setAttribute("rc", "0");
		File txt = new File(folder, code + ".txt");
		if (txt.isFile()) {
			List lineas = Files.readAllLines(txt.toPath());
			String desde = param(rq, "desde");
			int inicio = desde == null ? 0 : Integer.parseInt(desde.trim());
			int fin = Math.min(inicio + 5, lineas.size());
			Element filas = new Element("filas");
			for (int i = inicio; i < fin; i++) {
				filas.addContent(new Element("fila").addContent(new Element("linea").setText((String) lineas.get(i))));
			}
			rs.addContent(new Element("mas-informacion").setText(fin < lineas.size() ? "C" : "F"));
			rs.addContent(new Element("desde").setText(String.valueOf(fin)));
			rs.addContent(filas);
			return outputter().outputString(rs);
		}
		// eco: un elemento por cada hijo del request, con su texto o sus hijos
		for (Iterator it = rq.getChildren().iterator(); it.hasNext();) {
			Element hijo = (Element) it.next();
			Element eco = new Element(hijo.getAttributeValue("name"));
			List nietos = hijo.getChildren();
			if (nietos.isEmpty()) {
				eco.setText(hijo.getText());
			}
			for (Iterator n = nietos.iterator(); n.hasNext();) {
				eco.addContent((Element) ((Element) n.next()).clone());
			}
			rs.addContent(eco);
		}
		return outputter().outputString(rs);
	}

	/**
	 * @return el texto del param de nombre indicado, o null si no esta
	 */
	private String param(Element rq, String name) {
		for (Iterator it = rq.getChildren().iterator(); it.hasNext();) {
			Element hijo = (Element) it.next();
			if (name.equals(hijo.getAttributeValue("name"))) {
				return hijo.getText();
			}
		}
		return null;
	}

	/**
	 * getFile: cabecera de 100 caracteres ("<OK/>" o el error) y luego los bytes del archivo.
	 * La linea no es XML bien formado ("< file>"), por eso se lee como texto.
	 */
	private void enviarArchivo(String line, OutputStream os) throws IOException {
		String file = entre(line, "< file>", "< /file>");
		File f = line.indexOf("<type>AS400</type>") >= 0
				? new File(new File(new File(folder, entre(line, "<library>", "</library>")), file), entre(line, "<member>", "</member>"))
				: new File(folder, file);
		StringBuffer cabecera = new StringBuffer(f.isFile() ? "<OK/>" : "<error>Archivo " + file + " no encontrado</error>");
		while (cabecera.length() < 100) {
			cabecera.append(' ');
		}
		cabecera.setLength(100);
		os.write(cabecera.toString().getBytes());
		if (f.isFile()) {
			os.write(Files.readAllBytes(f.toPath()));
		}
		os.flush();
	}

	private String entre(String s, String desde, String hasta) {
		int i = s.indexOf(desde) + desde.length();
		return s.substring(i, s.indexOf(hasta, i));
	}
}
