package ar.com.daldadex.esb.client;

import java.io.File;
import java.io.InputStream;

/**
 * <p>Define la interfaz del cliente por excelencia</p>
 * <p><b>Title:</b> ESB Client</p>
 * <p><b>Description:</b>
 * 	Define la interfaz del cliente por excelencia
 * </p>
 */
public interface ESBClient {
	
	// Properties names
	
	/** hostname */
	public static final String PROPERTY__SDA_HOSTNAME = "sda-hostname";
	
	/** port */
	public static final String PROPERTY__SDA_PORT = "sda-port";
	
	/** so linger */
	public static final String PROPERTY__SDA_SOLINGER = "sda-solinger";
	
	/** so timeout */
	public static final String PROPERTY__SDA_SOTIMEOUT = "sda-sotimeout";

	
	/** Tiempo infinito de espera para reply*/
	public static final int ESB_WAIT_UNLIMITED = -1;

	/** Sin tiempo de espera para reply*/
	public static final int ESB_NO_WAIT = 0;

	/** Valor retornado por ping() si hubo error*/
	public static final int ESB_PING_FAILED = -1;

		
	// Public methods
	
	/**
	 * Envía la request al ESB.
	 * @param request Peticion del servicio .
	 * @param response Objeto response al que se deben cargar los datos que devuelva el servicio
	 * @throws ESBClientException en caso de error
	 */
	public void execute(ESBRequest request, ESBResponse response)
	throws ESBClientException;


	/**
	 * Ejecuta el servicio indicado por el código transaccional.
	 * @param txnCode código de la transaccion.
	 * @param response Objeto response al que se deben cargar los datos que devuelva el servicio
	 * @throws ESBClientException en caso de error
	 */
	public void execute(String txnCode, ESBResponse response)
	throws ESBClientException;


	/**
	 * Envía la request al SDA (host y port de los recursos sda-*).
	 * @param request Peticion del servicio.
	 * @param response Objeto response al que se deben cargar los datos que devuelva el servicio
	 * @throws ESBClientException en caso de error
	 */
	public void executeSDA(ESBRequest request, ESBResponse response)
	throws ESBClientException;
	

	/**
	 * Crea una request de ESB para el código transaccional indicado.
	 * @param txnCode código de la transaccion 
	 * @return ESBRequest creada 
	 * @throws ESBClientException en caso de error 
	 */
	public ESBRequest createRequest(String txnCode)
	throws ESBClientException;


	/**
	 * Devuelve el ping si la conexion está OK 
	 * @return long con el tiempo de devolución del mensaje 
	 * @throws ESBClientException 
	 */
	public long ping() throws ESBClientException;


	/**
	 * Se conecta justa y exclusivamente al host. <br>
	 * En caso de darse un error se especificará por medio
	 * de la <i>ESBClientException</i>. <br>
	 * @throws ESBClientException en caso de error
	 */
	public void connect() throws ESBClientException;

	
	/**
	 * Se conecta justa y exclusivamente al host. <br>
	 * En caso de darse un error se especificará por medio
	 * de la <i>ESBClientException</i>.
	 * @throws ESBClientException en caso de error.
	 * @param timeOut tiempo de espera de la conexion
	 */
	public void connect(int timeOut) throws ESBClientException;

	 
	/**
	 * Cierra la conexion. 
	 */
	public void close();


	/**
	 * Indica si socket está o no conectado 
	 * @return true si está conectado, false si no lo está
	 */
	public boolean isConnected();


	/**
	 * Establece un time out para la conexión de este cliente. 
	 * @param timeOut tiempo de espera en milisegundos
	 */
	public void setSoTimeOut(int timeOut);


	/**
	 * Devuelve el tiempo de timeOut de la conexion en milisegundos 
	 * @return int el tiempo de timeOut de la conexion en milisegundos
	 */ 
	public int getSoTimeOut();


	/**
	 * Transfiere un archivo de log. 
	 * @param fileBT Archivo de log a subir 
	 * @return int el código de error
	 * @throws ESBClientException en caso de error
	 */
	public abstract int uploadLog(File fileBT) throws ESBClientException;
	

	/**
	 * Transfiere un archivo de log a BT. 
	 * @param fileBT Archivo de log a subir 
	 * @return int el código de error
	 * @throws ESBClientException en caso de error
	 */
	public abstract int uploadBTLog(File fileBT) throws ESBClientException;


	/**
	 * Devuelve un InputStream con el contenido del archivo designado.
	 * @param filename nombre del archivo
	 * @return InputStream
	 * @throws ESBClientException
	 */
	public abstract InputStream getFile(String filename) throws ESBClientException;


	/**
	 * Devuelve un byte[] con el contenido del archivo designado.
	 * @param filename código del archivo
	 * @return byte[]
	 * @throws ESBClientException
	 */
	public abstract byte[] getFileExtracto(String filename) throws ESBClientException;


	/**
	 * Devuelve un InputStream con el contenido del miembro AS400 designado.
	 * @param library biblioteca
	 * @param file archivo
	 * @param member miembro
	 * @return InputStream
	 * @throws ESBClientException
	 */
	public abstract InputStream getAS400Member(String library, String file, String member) throws ESBClientException;

	
	/**
	 * Envía al ESB el texto xml en lugar de la request, que sólo se valida 
	 * y recibe su id. 
	 * @param request Request del servicio.
	 * @param response Objeto response al que se deben cargar los datos que devuelva el servicio
	 * @param xml Texto que se envía al ESB 
	 * @throws ESBClientException
	 */
	public abstract void executeTest(ESBRequest request, 
										ESBResponse response, String xml)
	throws ESBClientException;

	
	
	/**
	 * Envía la request al ESB por continuium 
	 * @param request Peticion del servicio.
	 * @param response Objeto response al que se deben cargar los datos que devuelva el servicio
	 * @throws ESBClientException
	 */
	public abstract void executeContinium(ESBRequest request, ESBResponse response) throws ESBClientException;

	
	/**
	 * enviar
	 * @param request Peticion del servicio.
	 * @param response Objeto response al que se deben cargar los datos que devuelva el servicio
	 * @param keepConnection true=mantenerse conectado
	 * @throws ESBClientException
	 */
	public abstract void executeFull(ESBRequest request, ESBResponse response, boolean keepConnection) throws ESBClientException;

	
}
