/*
 * Implements a client that talks to a server over TCP, one XML request line at a time. Each
 * exchange follows the same path: _connect opens the socket or reuses it, the request is written
 * with println, one reply line is read, and usually _close sends an end marker and closes. Host,
 * port and read timeout come from Messages properties unless the two-argument constructor supplied
 * an address. The socket, writer, reader, request counter and last-error fields are per instance
 * and shared by all methods, and many of the request methods are synchronized. executeFull follows
 * continuation flags across reconnects and merges the partial replies, getFile and getAS400Member
 * return the live socket stream after a 100-character header, and executeSDA and getFileExtracto
 * use connections other than this one's socket.
 */
package ar.com.daldadex.esb.client;

import ar.com.daldadex.common.util.StringMethods;
import ar.com.daldadex.esb.client.exceptions.ESBUserPasswordException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

import sun.misc.BASE64Decoder;

public final class ESBClientImpl extends ESBAbstractClient {

	/**
	 * Sequence number stamped into each request id together with the local port; reset to 0
	 * whenever _connect opens a new socket, and post-incremented on each use.
	 */
	private int counter = 0;

	/**
	 * Port used by the last connection attempt; stays -1 until _connect parses one.
	 */
	private int port = -1;

	/**
	 * Current connection. _close closes it but keeps the reference, so isConnected checks isClosed
	 * rather than relying on null.
	 */
	private Socket socket = null;

	private PrintWriter out = null;

	private BufferedReader reader = null;

	/**
	 * errMsg and reasonCode keep the last failure from _connect, getFile or getAS400Member after
	 * the exception has been thrown.
	 */
	private String errMsg;

	private int reasonCode = 0;

	/**
	 * Read timeout in milliseconds for each new socket. _connect overwrites it from
	 * esb-time-out-cliente before opening any socket, so a value given to setSoTimeOut does not
	 * survive the next connect.
	 */
	private int SoTimeout = 30000;

	/**
	 * Outcome of the last getFile or getAS400Member header check, exposed through isOk.
	 */
	private boolean ok;

	/**
	 * Set only by the two-argument constructor; then _connect uses direccionIP and direccionPort
	 * instead of the properties.
	 */
	private boolean bConexionInformada = false;

	/**
	 * Charset name for decoding replies on the main socket; the literal value default selects the
	 * platform charset.
	 */
	private String charset = Messages.getString("client.charset");

	private String direccionIP = null;

	private int direccionPort = -1;

	/**
	 * Xerces-backed parser shared by getFileExtracto, buildContinuation and JoinResponses; the
	 * instance initializer below configures it as each client is built.
	 */
	SAXBuilder saxBuilder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");

	{
		// no resuelve entidades externas en las respuestas del servidor
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
	
	/**
	 * Cap on the continuation count in executeFull: the loop stops once serviceComplete's count
	 * reaches 20, even if the server still asks to continue.
	 */
	private static int MAXCANTCONT = 20;

	public ESBClientImpl() {
	}
	
	public ESBClientImpl(String ip, int port)
	{
		bConexionInformada = true;
		direccionIP = ip;
		direccionPort = port;
	}

	public void connect() throws ESBClientException {
		_connect();
	}

	public ESBRequest createRequest(String code) throws ESBClientException {
		return new ESBRequest(code);
	}

	/**
	 * Sends the caller's raw xml instead of the request's own serialization. The request is still
	 * validated and given an id, but that changes only the object and not what is sent.
	 */
	public synchronized void executeTest(ESBRequest esbRequest,
			ESBResponse esbResponse, String xml) throws ESBClientException {
		_connect();
		if (!esbRequest.isValid()) {
			throw new ESBClientException(
					"El requerimiento no esta listo para ser enviado.");
		}
		// Needs the socket opened by _connect above, because the id uses its local port.
		esbRequest.setId(socket.getLocalPort(), counter++);
		out.println(xml);
		try {
			String res = reader.readLine();
			esbResponse.setXmlSource(res);
		} catch (IOException e) {
			this._close();
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}
		_close();
	}

	/**
	 * Connects first because setId reads socket.getLocalPort(), then serializes the request and
	 * hands it to the string overload, which sends it, reads the reply and closes.
	 */
	public synchronized void execute(ESBRequest esbRequest,
			ESBResponse esbResponse) throws ESBClientException {

		this._connect();
		if (!esbRequest.isValid()) {
			throw new ESBClientException(
					"El requerimiento no esta listo para ser enviado.");
		}
		esbRequest.setId(socket.getLocalPort(), counter++);
		String xmlRequest = esbRequest.toXmlSource().trim();
		// entra con todo el request.
		this.execute(xmlRequest.trim(),esbResponse);
	}
	
	/**
	 * Reads exactly one line as the reply, so the server must send its whole answer before a line
	 * break. The socket is closed after both success and a read error; the next call reconnects
	 * through _connect.
	 */
	public synchronized void execute(String xmlRequest, ESBResponse esbResponse)
	throws ESBClientException{

		this._connect();
		out.println(xmlRequest.trim());
		try {
			String res = reader.readLine();	
			esbResponse.setXmlSource(res);

		} catch (IOException e) {
			this._close();
			String msg = new StringBuffer(
			"No se pudo enviar el requerimiento al servidor ESB - ")
			.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}

		this._close();
		
	}
	
/**
 * Framed variant: the request goes out with four zero characters in front, and the first four
 * characters of the reply are removed before parsing, e.g. 0000<r/> becomes <r/>. A reply shorter
 * than four characters makes substring throw StringIndexOutOfBoundsException, which is not caught
 * here.
 */
public synchronized void execute_con(ESBRequest esbRequest,
			ESBResponse esbResponse) throws ESBClientException {
		
		this._connect();
		if (!esbRequest.isValid()) {
			throw new ESBClientException(
					"El requerimiento no esta listo para ser enviado.");
		}
		esbRequest.setId(socket.getLocalPort(), counter++);
		String xmlRequest = esbRequest.toXmlSource().trim();
		out.println("0000"+xmlRequest);
		
		try {
			String res = reader.readLine();
			esbResponse.setXmlSource(res.substring(4,res.length()));

		} catch (IOException e) {
			this._close();
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}

		this._close();
	}

	/**
	 * Opens its own short-lived socket to the SDA host and port from the properties, with its own
	 * linger and timeout, and never touches this client's socket. The request id uses that
	 * socket's local port, and the reply is decoded with the platform charset.
	 */
	public synchronized void executeSDA(ESBRequest esbRequest,
			ESBResponse esbResponse) throws ESBClientException {
		if (!esbRequest.isValid()) {
			throw new ESBClientException(
					"El requerimiento no esta listo para ser enviado.");
		}
		try {
			Socket sda = new Socket(Messages.getString(PROPERTY__SDA_HOSTNAME),
					Messages.getInteger(PROPERTY__SDA_PORT));
			sda.setSoLinger(true, Messages.getInteger(PROPERTY__SDA_SOLINGER));
			sda.setSoTimeout(Messages.getInteger(PROPERTY__SDA_SOTIMEOUT));
			esbRequest.setId(sda.getLocalPort(), counter++);
			PrintWriter salida = new PrintWriter(sda.getOutputStream(), true);
			BufferedReader entrada = new BufferedReader(new InputStreamReader(sda
					.getInputStream()));
			salida.println(esbRequest.toXmlSource().trim());
			esbResponse.setXmlSource(entrada.readLine());
			sda.close();
		} catch (IOException e) {
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al SDA - ")
					.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}
	}

	public void close() {
		_close();
	}

	/**
	 * Measures wall-clock milliseconds for a whole ping round trip, including connecting, because
	 * execute connects first.
	 */
	public long ping() throws ESBClientException {
		ESBRequest rq = createRequest("ping");
		ESBResponse rs = new ESBResponse();
		long start = System.currentTimeMillis();
		this.execute(rq, rs);
		this.close();
		return System.currentTimeMillis() - start;
	}

	/**
	 * Returns a new, unconnected client on each call.
	 */
	public static ESBClient getInstance() {
		return new ESBClientImpl();
	}

	/**
	 * Needs host to be set and the socket open in both directions; after _close the socket counts
	 * as closed, so the next request reconnects.
	 */
	public boolean isConnected() {
		return (host != null && socket != null && socket.isConnected()
				&& !socket.isClosed() && !socket.isInputShutdown() && !socket
				.isOutputShutdown());
	}

	/**
	 * Sends the document built by FileUploader.upload, reads one reply line, closes, and returns
	 * the count found in cantidad-lineas-subidas. Each upload failure is logged and rewrapped with
	 * RC_UNKNOWN_ERROR; a missing count element or non-numeric text raises a runtime exception
	 * instead.
	 */
	public int uploadLog(File file) throws ESBClientException {
		ESBResponse esbResponse = new ESBResponse();

		this._connect();
		try {
			FileUploader uploader = new FileUploader();
			out.println(toXmlSource(uploader.upload(file)).trim());
		} catch (FileNotFoundException e1) {
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e1.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		} catch (IOException e1) {
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e1.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		} catch (ESBClientException e1) {
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e1.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}
		try {
			String res = reader.readLine();
			esbResponse.setXmlSource(res);
			this._close();
			// The socket is already closed here, so only the parsed reply is inspected.
			Element root = esbResponse.getResponse().getRootElement();

			// Manejo de excepcion.
			if (root.getName().equals("error")) {
				// The message begins with the exception class's toString, then a colon and the
				// reply's result text.
				throw new ESBClientException(new StringBuffer().append(
						ESBClientException.class).append(":").append(
						esbResponse.getResult()).toString());
			}
			return new Integer(root.getChild("cantidad-lineas-subidas")
					.getTextTrim()).intValue();

		} catch (IOException e) {
			this.close();
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}
	}

	/**
	 * Same exchange as uploadLog, except that the request document comes from
	 * FileUploader.uploadBT.
	 */
	public int uploadBTLog(File file) throws ESBClientException {
		ESBResponse esbResponse = new ESBResponse();

		this._connect();
		try {
			FileUploader uploader = new FileUploader();
			out.println(toXmlSource(uploader.uploadBT(file)).trim());
		} catch (FileNotFoundException e1) {
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e1.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		} catch (IOException e1) {
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e1.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		} catch (ESBClientException e1) {
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e1.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}
		try {
			String res = reader.readLine();
			esbResponse.setXmlSource(res);
			this._close();
			Element root = esbResponse.getResponse().getRootElement();

			// Manejo de excepcion.
			if (root.getName().equals("error")) {
				throw new ESBClientException(new StringBuffer().append(
						ESBClientException.class).append(":").append(
						esbResponse.getResult()).toString());
			}
			return new Integer(root.getChild("cantidad-lineas-subidas")
					.getTextTrim()).intValue();

		} catch (IOException e) {
			this.close();
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}
	}

	public int getSoTimeOut() {
		return this.SoTimeout;
	}

	public void setSoTimeOut(int timeout) {
		this.SoTimeout = timeout;
	}

	/**
	 * Serializes a JDOM document without the XML declaration and with empty elements collapsed,
	 * then trims surrounding whitespace before it is sent with println.
	 */
	protected String toXmlSource(Document doc) throws ESBClientException {
		XMLOutputter output = new XMLOutputter();
		output.setOmitDeclaration(true);
		output.setExpandEmptyElements(false);
		StringWriter writer = new StringWriter();
		String xmlSource = null;
		try {
			output.output(doc, writer);
			xmlSource = writer.toString().trim();
		} catch (IOException e) {
			throw new ESBClientException(new StringBuffer(
					"Error al generar XML para request: ").append(
					e.getMessage()).toString());
		} finally {
			try {
				writer.close();
			} catch (IOException e) {
			}
			writer = null;
		}
		return xmlSource;
	}

	/**
	 * The timeout argument has no effect; the timeout still comes from the properties in _connect.
	 */
	public void connect(int timeout) throws ESBClientException {
		// ignora timeout
		_connect();
	}

	/*
	 * Metodo para la obtencion de extracto mediante servicio del ESB
	 */
	public byte[] getFileExtracto(String uniqueDocId) throws ESBClientException {
		
		// Gets a separate client from ESBClientFactory, runs WS_RetrieveDocumentFromID with it and
		// closes it in finally. It then parses the result, takes the last child of the root, looks
		// up CVDocumentData in that child's namespace, and Base64-decodes its PDFStream text into
		// the returned bytes.
		ESBResponse response = new ESBResponse();
		ESBClient client;
		// obtengo decodificador para el extracto obtenido del servicio
		BASE64Decoder decodificador = new BASE64Decoder();
		Element elementoAux = null;
		String respuesta;
		client = ESBClientFactory.createInstance();
		try {
			ESBRequest esbRequest = client.createRequest("WS_RetrieveDocumentFromID");
			/*
			 * Le setea los parametros al request: 1_resumen del cliente 2_nro
			 * unico Docuemnto
			 */
			esbRequest.setParameter("CVResourceConfig", "resumen");
			esbRequest.setParameter("UniqueDocId", uniqueDocId);
			client.execute(esbRequest, response);
			respuesta = response.getResult();
		}
		finally {
			client.close();
		}
		
		

		try {
			Namespace oNamespace = null;
			// Armo XML de la respuesta con Streaming en el parser
			Document documentoXML = saxBuilder
					.build(new StringReader(respuesta));
			// A root element literally named null is treated as a service error, and the whole
			// reply text becomes the exception message.
			if ("null".equals(documentoXML.getRootElement().getName())) {
				throw new ESBClientException(respuesta);
			}
			Iterator it = documentoXML.getRootElement().getChildren()
					.iterator();
			// Only the last child survives this loop; its namespace is used for CVDocumentData,
			// while PDFStream is looked up with no namespace.
			while (it.hasNext()) {
				elementoAux = (Element) it.next();
				oNamespace = elementoAux.getNamespace();
			}

			elementoAux = elementoAux.getChild("CVDocumentData", oNamespace);
			if (elementoAux == null) {
				// A reply without CVDocumentData is reported as ESBUserPasswordException rather
				// than as a generic client error.
				throw new ESBUserPasswordException();
			} else {
				Element elementoPDFStream = elementoAux.getChild("PDFStream");
				byte[] bufferPDF = decodificador.decodeBuffer(elementoPDFStream
						.getText());
				return bufferPDF;

			}

		} catch (JDOMException e) {
			throw new ESBClientException(e);
		} catch (IOException e) {
			throw new ESBClientException(e);
		}
	}

	public InputStream getFile(String path) throws ESBClientException {
		String mensaje = null;
		this._connect();

		out
				.println(new StringBuffer(
						"<getFile><type>IFS</type>< file>").append(path)
						.append("< /file></getFile>").toString());

		try {
			char[] s = new char[100];

			for (int n = 0; n < 100; n++) {
				int i = socket.getInputStream().read();
				s[n] = (char) i;
			}
			mensaje = new String(s);
			// Only a header starting with "<OK/>" means the file follows; anything else is kept as
			// the error text with reason code RC_FILE_SERVER_ERROR.
			ok = mensaje.startsWith("<OK/>");
			if (!ok) {
				errMsg = mensaje;
				reasonCode = RC_FILE_SERVER_ERROR;
				_close();
				throw new ESBClientException(errMsg, reasonCode);
			}

			return socket.getInputStream();

		} catch (IOException e) {
			e.printStackTrace();
			errMsg = e.getMessage();
			reasonCode = RC_FILE_SERVER_ERROR;
			throw new ESBClientException(errMsg, reasonCode);
		}
	}

	/**
	 * Same 100-character header exchange as getFile, but names an AS400 library, file and member;
	 * a rejected header is also printed to standard output before closing.
	 */
	public InputStream getAS400Member(String library, String file, String member)
			throws ESBClientException {

		String mensaje = null;
		this._connect();

		out.println(new StringBuffer("<getFile><type>AS400</type>").append(
				"<library>").append(library).append("</library>").append(
				"< file>").append(file).append("< /file>").append(
				"<member>").append(member).append("</member>").append(
				"</getFile>").toString());

		try {
			char[] s = new char[100];

			for (int n = 0; n < 100; n++) {
				int i = socket.getInputStream().read();
				s[n] = (char) i;
			}
			mensaje = new String(s);
			ok = mensaje.startsWith("<OK/>");
			if (!ok) {
				errMsg = mensaje;
				reasonCode = RC_FILE_SERVER_ERROR;
				System.out.println(mensaje);
				_close();
				throw new ESBClientException(errMsg, reasonCode);
			}

			return socket.getInputStream();

		} catch (IOException e) {
			e.printStackTrace();
			errMsg = e.getMessage();
			reasonCode = RC_FILE_SERVER_ERROR;
			throw new ESBClientException(errMsg, reasonCode);
		}
	}

	public boolean isOk() {
		return ok;
	}

	/**
	 * Closing first makes isConnected false, so _connect always opens a fresh socket and resets
	 * counter.
	 */
	private void _reconnect() throws ESBClientException {
		_close();
		_connect();
	}

	

	/**
	 * Returns at once if already connected. Otherwise it resolves host and port, re-reads the
	 * timeout, opens the socket and builds out and reader around it. Property values starting with
	 * ! are treated as undefined and replaced by localhost, 2424 and 30000.
	 */
	private void _connect() throws ESBClientException {
		if (isConnected()) {
			return;
		}
		host = bConexionInformada ? direccionIP : Messages
				.getString("esb-hostname");
		if (host.startsWith("!")) {
			host = "localhost";
			System.err.println("Host no definido, asume localhost");
		}
		String port_str = bConexionInformada ? ("" + direccionPort) : Messages
				.getString("esb-port");
		if (port_str.startsWith("!")) {
			port_str = "2424";
			System.err.println("Port no definido, asume 2424");
		}
		// A non-numeric port makes parseInt throw NumberFormatException, which is not turned into
		// ESBClientException.
		this.port = Integer.parseInt(port_str);
		// toma el time out por parametro
		String timeOut = Messages.getString("esb-time-out-cliente");
		if (timeOut == null || timeOut.startsWith("!")) {
			this.SoTimeout = 30000;
			System.err.println("esb-time-out-cliente no definido, asume 30000");
		} else {
			this.SoTimeout = new Integer(timeOut).intValue();
		}

		try {
			InetAddress ip = InetAddress.getByName(host);
			socket = new Socket(ip, port);
			// Resetting per socket keeps each (local port, counter) pair distinct for the life of
			// one connection.
			counter = 0;
			socket.setSoTimeout(SoTimeout);
			// Auto-flush makes each println leave immediately, which the one-line exchanges depend
			// on because they read the reply right after writing.
			out = new PrintWriter(socket.getOutputStream(), true);
			if (!charset.equals("default")) {
				reader = new BufferedReader(new InputStreamReader(socket
						.getInputStream(), Charset.forName(charset)));
			} else {
				reader = new BufferedReader(new InputStreamReader(socket
						.getInputStream()));
			}
			return;

		} catch (UnknownHostException e) {
			// Unknown hosts get RC_UNKNOWN_HOST; every other I/O failure gets RC_UNKNOWN_ERROR and
			// clears socket.
			errMsg = new StringBuffer(Messages.getString("UnknownHost"))
					.append(" - ").append(e.getMessage()).toString();
			reasonCode = RC_UNKNOWN_HOST;
			System.err.println(new StringBuffer("No pudo conectar con ").append(
					host).append(" en port ").append(port).append(": ").append(
					errMsg).toString());
			throw new ESBClientException(errMsg, reasonCode);
		} catch (IOException e) {
			errMsg = new StringBuffer(Messages.getString("ConnectFailed"))
					.append(" - ").append(e.getMessage()).toString();
			reasonCode = RC_UNKNOWN_ERROR;
			System.err.println(new StringBuffer("No pudo conectar con ").append(
					host).append(" en port ").append(port).append(": ").append(
					errMsg).toString());
			socket = null;
			throw new ESBClientException(errMsg, reasonCode);
		}
	}

	/**
	 * Writes <end /> as a last line, waits 10 ms and closes the socket. Errors are logged or
	 * ignored, and the fields keep their values, so isConnected relies on isClosed afterwards.
	 */
	private void _close() {
		if (socket != null) {
			try {
				socket.setKeepAlive(false);
			} catch (SocketException e2) {
			}
			try {
				out.println("<end />");
				try {
					Thread.sleep(10);
				} catch (InterruptedException e3) {
				}
				socket.close();
			} catch (IOException e) {
				System.err.println(new StringBuffer(
						"IOException en socket.close(), ignored - ").append(
						e.getMessage()).toString());
			}
		}
	}

	/**
	 * Like execute, but leaves the socket open after the reply, so several requests share one
	 * connection and one counter sequence until close is called.
	 */
	public synchronized void executeContinium(ESBRequest esbRequest,
			ESBResponse esbResponse) throws ESBClientException {
		this._connect();
		
		if (!esbRequest.isValid()) {
			throw new ESBClientException(
					"El requerimiento no esta listo para ser enviado.");
		}
		esbRequest.setId(socket.getLocalPort(), counter++);
		String xmlRequest = esbRequest.toXmlSource().trim();
		// entra con todo el request.
		out.println(xmlRequest);
		try {
			
			String res = reader.readLine();
			esbResponse.setXmlSource(res);

		} catch (IOException e) {
			this._close();
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}
	}

	/**
	 * Sends the request and, while serviceComplete reports continuation, builds a follow-up
	 * request from the previous reply, reconnects, sends it, and merges each reply into the
	 * accumulated one with JoinResponses. Example: replies flagged C, C, then not C give counts 1,
	 * 2, 0, so three replies are joined; if every reply says C, at most 20 replies are read.
	 */
	public synchronized void executeFull(ESBRequest esbRequest,
			ESBResponse esbResponse, boolean continium)
			throws ESBClientException {
		this._connect();
		
		if (socket==null) {
			throw new ESBClientException(
					"No se pudo conectar con el servidor ESB. Revise el log de errores.");
		}
		if (!esbRequest.isValid()) {
			throw new ESBClientException(
					"El requerimiento no esta listo para ser enviado.");
		}
		esbRequest.setId(socket.getLocalPort(), counter++);
		String xmlRequest = esbRequest.toXmlSource().trim();
		out.println(xmlRequest);
		
		try {
			String respuesta="";
			String res = reader.readLine();
			
			int servCompl = serviceComplete(res,0);
			// The id is advanced again, but follow-ups are built from the already serialized
			// xmlRequest string, so this new id is not what gets sent.
			esbRequest.setId(socket.getLocalPort(), counter++);
			// With respuesta still empty, JoinResponses returns this first reply unchanged.
			respuesta = JoinResponses(respuesta,res);
			String resAnt =res;
			
			while(servCompl!=0 && servCompl<MAXCANTCONT) {	
				// Built from the last request sent, not the original one, so values copied from
				// earlier replies carry forward through the chain.
				xmlRequest = buildContinuation(xmlRequest, resAnt).trim();
				 System.out.println(xmlRequest);
				// Each follow-up goes over a fresh socket; the server first receives <end /> on
				// the old one from _close.
				_reconnect();
				out.println(xmlRequest);
				res = reader.readLine();
				servCompl = serviceComplete(res,servCompl); 
				respuesta = JoinResponses(respuesta,res);
				resAnt=res;
			}			
			esbResponse.setXmlSource(respuesta);
			
		} catch (IOException e) {
			this._close();
			String msg = new StringBuffer(
					"No se pudo enviar el requerimiento al servidor ESB - ")
					.append(e.getMessage()).toString();
			System.err.println(msg);
			throw new ESBClientException(msg,
					RC_UNKNOWN_ERROR);
		}

		// With continium true, the last socket stays open for later calls.
		if (!continium) {
			this._close();
		}
	}

	

	/**
	 * Looks up mas-informacion and mas-info in the reply through StringMethods.queryValue. A value
	 * of C in either, case-insensitive, returns the previous count plus one; anything else returns
	 * 0, which ends executeFull's loop.
	 */
	private int serviceComplete(String i_response, int servCompl) {
		String continuacion = StringMethods.queryValue(i_response,"mas-informacion");
		String continuacion2 = StringMethods.queryValue(i_response,"mas-info");
		if((continuacion!=null && "C".equalsIgnoreCase(continuacion)) || (continuacion2!=null && "C".equalsIgnoreCase(continuacion2)))
		{
			System.out.println("Continua");
				return servCompl+1;
			}
			else
			{System.out.println("No Continua");
				return 0;}
	}

	/**
	 * For each param of the request whose name attribute matches a child element of the reply
	 * root, it replaces that param with a new param holding the child's trimmed text. Example:
	 * params a and b with a reply root holding <b>7</b> give params a, then b with text 7.
	 */
	private String buildContinuation(String i_request, String i_response) throws ESBClientException{
		Document res = null, req=null, req2 =null;

		try {
			req = saxBuilder.build(new StringReader(i_request));
		} catch (JDOMException e) {
			throw new ESBClientException(e.getMessage());
		}
		try {
			// The edits go to this second copy, so the list l taken from req does not change while
			// it is iterated.
			req2 = saxBuilder.build(new StringReader(i_request));
		} catch (JDOMException e) {
			throw new ESBClientException(e.getMessage());
		}
		try {
			res = saxBuilder.build(new StringReader(i_response));
		} catch (JDOMException e) {
			throw new ESBClientException(e.getMessage());
		}
		
		Element root_req2 = req2.getRootElement();
		Element root_res = res.getRootElement();
		Element el = req.getRootElement();
		List l = el.getChildren();
		List l2 = new ArrayList(root_req2.getChildren());
		// Replaced params are removed and re-added at the end of the root, so their order changes;
		// l2 is a copy of the original children, so index i still names the param of the unedited
		// copy.
		for(int i = 0; i<l.size();i++){
			Element child = (Element)l.get(i);
			Element childx = (Element)l2.get(i);
			Element child2 = root_res.getChild(child.getAttributeValue("name"));
			if(child2!=null){
				root_req2.removeContent(childx);
				Element child3 = new Element("param");
				child3.setAttribute("name",child.getAttributeValue("name"));
				child3.setText(child2.getTextTrim());
				root_req2.addContent(child3);
				}
			}
		
		// Only the root element is written, without an XML declaration.
		return new XMLOutputter().outputString(root_req2);
	}

	/**
	 * Merges two replies by structure: for each child of the first root whose name also appears
	 * under the second root, each child of the matching element is copied with its own children's
	 * names and text and appended. Attributes, namespaces and deeper nesting are not copied.
	 * Example: two replies each holding rows/row/x give one rows with both row entries, x=1 then
	 * x=2.
	 */
	private String JoinResponses(String res1, String res2) throws ESBClientException{

		Document dRes1= null, dRes2=null;
		
		// An empty or null first reply means nothing has been gathered yet, so the second reply is
		// returned as is.
		if(res1==null||res1.equalsIgnoreCase(""))
		{System.out.println(res2);
			return res2;
		}
		try
		{dRes1 = saxBuilder.build(new StringReader(res1));
		}
		catch (JDOMException e) {
		throw new ESBClientException(e.getMessage());
		}
		try
		{dRes2 = saxBuilder.build(new StringReader(res2));
		}
		catch (JDOMException e) {
			throw new ESBClientException(e.getMessage());
		}

		Element eRes1 = dRes1.getRootElement();
		Element eRes2 = dRes2.getRootElement();
		List l1 = eRes1.getChildren();
		for(int i = 0; i<l1.size();i++){
			Element child1 = (Element)l1.get(i);
			
			// A child of res1 missing from res2 gets nothing appended.
			if(eRes2.getChild(child1.getName())!=null)
			{
			List l2 = eRes2.getChild(child1.getName()).getChildren();
			for (int j = 0;j<l2.size();j++)
			{
				Element child2 = (Element)l2.get(j);
				List l3 = child2.getChildren();
				Element c = new Element(child2.getName());
				for(int k = 0;k<l3.size();k++)
				{
					Element child3 = (Element) l3.get(k);
					Element c3 = new Element(child3.getName());
					c3.setText(child3.getText());
					c.addContent(c3);
				}
				child1.addContent(c);
			}
			}
		}
		
		System.out.println(new XMLOutputter().outputString(eRes1));
		// The merged result is the first reply's root with the copied elements added; it is
		// serialized twice, once for standard output and once as the return value.
		return new XMLOutputter().outputString(eRes1);
	}

	
}
