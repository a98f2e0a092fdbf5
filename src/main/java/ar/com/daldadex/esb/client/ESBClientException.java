package ar.com.daldadex.esb.client;

/**
 * <p><b>Description:</b>
 * 	Excepción del cliente ESB
 * </p>
 */
public class ESBClientException extends Exception {
	
	private static final long serialVersionUID = 5601401751301953677L;

	/**  No se especificó una request*/ 
	static final int ESBC_REQUEST_NULL = 1001;
	
	/** No se recibió una response*/
	static final int ESBC_RESPONSE_NULL = 1002;
	/** El código transaccional a llamar en el ESB es nulo*/ 
	static final int ESBC_TXN_CODE_NULL = 1003;
	/** La transaccion es desconocida para el ESB*/
	static final int ESBC_TXN_CODE_UNKNOWN = 1004;
	/** La request del ESB llamado no es válida */ 
	static final int ESBC_REQUEST_NOT_VALID = 1006;
	/** Algún parámetro es nulo*/
	static final int ESBC_REQUEST_PARAM_NULL = 1007;
	/** Algún valor del parámetro es nulo*/
	static final int ESBC_REQUEST_VALUE_NULL = 1008;
	/** The response of the ESB was not found*/
	static final int ESBC_RESPONSE_NOT_FOUND = 2001;
	/** No se pudo encontrar el host al que se quería conectar*/
	static final int ESBC_UNKNOWN_HOST = 5001;
	/** Conexión rechazada al host/port*/
	static final int ESBC_CONNECTION_REFUSED = 5002;
	/** Error indeterminado de conexión al host/port*/
	static final int ESBC_CONNECTION_ERROR = 5003;
	/**El campo ESBC_NOT_CONNECTED el ESBC_CONNECTION_ERROR pasan a ser el mismo nro*/
	static final int ESBC_NOT_CONNECTED = 5003;
	/**
	 * Problema con el Host/ Websphere (aplicación o conexión). <br>
	 * La llamada al HOST/ WebSphere pudo hacerse, pero el servidor no 
	 * pudo responder por alguna falla interna.
	 */
	static final int ESBC_NO_REPLY_FROM_SERVER = 6001;
	/**
	 * No hay respuesta del servidor	
	 */
	static final int ESBC_REPLY_TIMEOUT = 6002;
		
	/**
	 * Error desconocido 
	 */
	static final int ESBC_UNKOWN_ERROR = 9999;
	
	/** Código de exception para este caso*/
	private int reasonCode;

	/** Causa del error*/
	private Throwable cause;

	/**
	 * Base constructor
	 */
	public ESBClientException() {
	      super();
	      // Only the no-argument constructor defaults to the unknown-error code; the message and
	      // cause constructors leave it at 0.
	      this.reasonCode = ESBC_UNKOWN_ERROR;
	}


	/**
	 * Constructor con mensaje
	 * @param mensaje Mensaje a ser mostrado al usuario
	 */
	public ESBClientException(String mensaje) {
	      super(mensaje);
	}


	/**
	 * Constructor con mensaje y el codigo de razon
	 * @param mensaje Mensaje a ser mostrado al usuario
	 * @param rc Codigo de razon del error
	 */
	public ESBClientException(String mensaje, int rc) {
	      super(mensaje);
	      setReasonCode(rc);
	}


	/**
	 * Almacena la causa
	 * @param t causa de la Excepción
	 */
	public ESBClientException(Throwable t) {
	      // The cause is kept in this class's own field rather than passed to the superclass, so
	      // getCause must stay overridden to return it; the message stays null here.
	      cause = t;
	}


	/**
	 * Mensaje y causa
	 * @param s para el mensaje
	 * @param t causa
	 */
	public ESBClientException(String s, Throwable t) {
	      super(s);
	      cause = t;
	}


	/**
	 * Mensaje, codigo y causa
	 * @param s mensaje
	 * @param rc codigo de razon
	 * @param t causa
	 */
	public ESBClientException(String s, int rc, Throwable t) {
	      super(s);
	      reasonCode = rc;
	      cause = t;
	}


	/**
	 * @return código de razón
	 */
	public int getReasonCode() {
	      return reasonCode;
	}


	/**
	 * @param reasonCode Setea el código de razón
	 */
	public void setReasonCode(int reasonCode) {
	      this.reasonCode = reasonCode;
	}


	/*(non-Javadoc)
	 * @see java.lang.Throwable#getMessage()
	 */
	@Override
	public String getMessage() {
	      // Always appends the reason code, so a message-only exception shows "(0)", and a null
	      // message prints "null (0)".
	      return super.getMessage() + " (" + reasonCode + ")";
	}


	/*(non-Javadoc)
	 * @see java.lang.Throwable#getCause()
	 */
	@Override
	public Throwable getCause() {  
	      // Returns only the field set by these constructors; initCause sets the superclass value,
	      // which this method never reads.
	      return cause;
	}

}
