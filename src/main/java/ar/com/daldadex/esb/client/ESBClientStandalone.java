package ar.com.daldadex.esb.client;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.util.Properties;

public class ESBClientStandalone extends ESBAbstractClient  {

	private String errMsg;

	private InputStream  stream = null;
	private Properties   properties = new Properties();
	static final int ESB_WAIT_UNLIMITED  = -1;
	static final int ESB_NO_WAIT         = 0;

	private ESBClientStandalone() {
		// Nada para hacer por ahora
	}

	/**
	 * Crea un nuevo request para la transaccion identificada
	 * por <b>code</b>.
	 * 
	 * @param code codigo de transaccion identifica a un clase implementadora
	 * @return el nuevo request
	 * @throws ESBClientException
	 */
	public ESBRequest createRequest(String code) throws ESBClientException {
		return new ESBRequest(code);
	}
	/**
	 * Ejecuta el request que llega como parametro. La respuesta se
	 * obtiene del archivo XML asociado al codigo de transaccion y se
	 * asigna al objeto ESBResponse recibido.
	 * 
	 * En caso de error se lanza una ESBClientException.
	 * 
	 * @param esbRequest
	 * @param esbResponse
	 * @throws ESBClientException
	 */
	public synchronized void execute(ESBRequest esbRequest, ESBResponse esbResponse)
	throws ESBClientException {


		if (!esbRequest.isValid()) {
			throw new ESBClientException("El requerimiento no esta listo para ser enviado.");
		}

		String txnCode = esbRequest.getCode();   
		// A property whose key equals the transaction code overrides the file name; otherwise the
		// name is path + code + ".xml", e.g. "C:\" + "ABC" + ".xml" gives "C:\ABC.xml".
		String   fileName     = properties.getProperty(txnCode);
		// The path is concatenated as is, so a configured value needs its trailing separator.
		String   path         = properties.getProperty("path", "C:\\");

		if (fileName == null) {
			fileName = path + txnCode + ".xml";
		}

		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new FileReader(fileName));
			StringBuffer     xml = new StringBuffer();
			// Line breaks are dropped while joining, so a value split across lines in the file
			// reaches the response with its parts run together.
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				xml.append(line);
			}
			// The response keeps only the raw text; it is parsed later, on first access.
			esbResponse.setXmlSource(xml.toString());

		} catch (FileNotFoundException e) {
			errMsg = "Archivo " + fileName + " no encontrado";
			throw new ESBClientException(errMsg);
		} catch (Exception e) {
			throw new ESBClientException("Error inesperado: " + e.getMessage());
		} finally {
			cerrar(reader);
		}
	}

	/**
	 * Ejecuta el test 
	 */
	public synchronized void executeTest(ESBRequest esbRequest, ESBResponse esbResponse, String xmls)
	throws ESBClientException {


		if (!esbRequest.isValid()) {
			throw new ESBClientException("El requerimiento no esta listo para ser enviado.");
		}

		String txnCode = esbRequest.getCode();   
		String   fileName     = properties.getProperty(txnCode);
		String   path         = properties.getProperty("path", "C:\\");

		if (fileName == null) {
			fileName = path + txnCode + ".xml";
		}

		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new FileReader(fileName));
			StringBuffer     xml = new StringBuffer();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				xml.append(line);
			}
			esbResponse.setXmlSource(xml.toString());

		} catch (FileNotFoundException e) {
			errMsg = "Archivo " + fileName + " no encontrado";
			throw new ESBClientException(errMsg);
		} catch (Exception e) {
			throw new ESBClientException("Error inesperado: " + e.getMessage());
		} finally {
			cerrar(reader);
		}



	}


	/**
	 * Verifica el queue
	 */
	public long ping()
	{
		return 0;
	}



	/**
	 * Retorna una instancia de ESBClientStandalone con la
	 * configuracion cargada.
	 * 
	 * @return el cliente
	 */
	public static ESBClient getInstance() {

		// The shared instance is created lazily and without locking, so concurrent first calls may
		// each build one.
		if (instance == null) {
			instance = new ESBClientStandalone();
		}

		try {
			// The configuration is reloaded on every call, and keys from each load are merged into
			// the same Properties object.
			instance.connect();
		} catch (ESBClientException e) {
			// Turns the checked exception into an unchecked one so callers need no throws clause.
			throw new IllegalStateException(e.getMessage());
		}
		return instance;
	}

	/**
	 * No hay recursos que cerrar.
	 */
	public void close() {   

	}

	/**
	 * Carga la configuracion desde el archivo nhb.properties del classpath.
	 * 
	 * @throws ESBClientException
	 */
	public void connect() throws ESBClientException {

		// The leading slash makes the lookup absolute from the classpath root rather than relative
		// to this package.
		stream = this.getClass().getResourceAsStream("/nhb.properties");
		if (stream == null) {
			errMsg = "No se encuentra archivo nhb.properties";
			throw new ESBClientException(errMsg);
		}
		try {
			properties.load(stream);

		} catch (FileNotFoundException e) {
			errMsg = "No se encuentra archivo nhb.properties";
			throw new ESBClientException(errMsg);
		} catch (IOException e) {
			errMsg = "Error de lectura en archivo nhb.properties: " + e.getMessage();
			throw new ESBClientException(errMsg);   
		} finally {
			cerrar(stream);
		}
	}

	/**
	 * Cierra el archivo leido, si se llego a abrir; un error al cerrar se ignora.
	 */
	private void cerrar(Closeable archivo) {
		if (archivo != null) {
			try {
				archivo.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Siempre se considera conectado.
	 * 
	 * @return verdadero
	 */
	public boolean isConnected() {
		return true;
	}

	/**
	 * No envia nada; siempre retorna 0.
	 * 
	 * @param file
	 * @return 0
	 * @throws ESBClientException
	 */
	public int uploadLog(File file) throws ESBClientException {
		return 0;
	}

	/**
	 * No envia nada; siempre retorna 0.
	 * 
	 * @param file
	 * @return 0
	 * @throws ESBClientException
	 */
	public int uploadBTLog(File file) throws ESBClientException {
		return 0;
	}

	/**
	 * Obtiene le valor del parametro SO timeout.
	 * @return siempre 0
	 */
	public int getSoTimeOut() {
		return 0;
	}

	/**
	 * Sin efecto en este cliente.
	 * 
	 * @param soTimeOut tiempo de espera en milisegundos
	 */
	public void setSoTimeOut(int soTimeOut) {
	}

	/**
	 * Sin efecto en este cliente.
	 * @throws ESBClientException
	 */
	public void delLog() throws ESBClientException {
	}

	/**
	 * Equivalente a connect(); el tiempo de espera se ignora.
	 * 
	 * @param soTimeOut
	 * @throws ESBClientException
	 */
	public void connect(int soTimeOut) throws ESBClientException {
		connect();
	}
	public InputStream getFile(String fileName) {
		return null;
	}

	public InputStream getAS400Member(String library, String file, String member) throws ESBClientException
	{
		return null;
	}

	@Override
	public byte[] getFileExtracto(String path) throws ESBClientException
	{
		return null;

	}

	public void executeContinium(ESBRequest esbRequest, ESBResponse esbResponse) throws ESBClientException 
	{

	}

	/**
	 * Same file lookup as execute(ESBRequest, ...), but the code is taken from raw request XML and
	 * no validity check is done.
	 */
	public void execute(String esbRequest, ESBResponse esbResponse) throws ESBClientException {

		// El codigo de transaccion es el valor entre comillas del atributo code
		int nPos1 = esbRequest.indexOf("code=");
		// Takes the first quote after "code=" as the value start; for code="ABC" the substring is
		// ABC. If "code=" is absent, indexOf returns -1 and the search starts from 0.
		nPos1 = esbRequest.indexOf("\"",nPos1)+1;
		int nPos2 = esbRequest.indexOf("\"",nPos1);
		String txnCode = esbRequest.substring(nPos1,nPos2);  
		String   fileName     = properties.getProperty(txnCode);
		String   path         = properties.getProperty("path", "C:\\");

		if (fileName == null) {
			fileName = path + txnCode + ".xml";
		}

		LineNumberReader reader = null;
		try {
			reader = new LineNumberReader(new FileReader(fileName));
			StringBuffer     xml = new StringBuffer();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				xml.append(line);
			}
			esbResponse.setXmlSource(xml.toString());

		} catch (FileNotFoundException e) {
			errMsg = "Archivo " + fileName + " no encontrado";
			throw new ESBClientException(errMsg);
		} catch (Exception e) {
			throw new ESBClientException("Error inesperado: " + e.getMessage());
		} finally {
			cerrar(reader);
		}
	}

	@Override
	public synchronized void executeSDA(ESBRequest request, ESBResponse response) throws ESBClientException 
	{

	}
	
	public void executeFull(ESBRequest request, ESBResponse response, boolean keepConnection) throws ESBClientException
	{
	
	}

}
