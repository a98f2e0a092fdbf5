package ar.com.daldadex.esb.client;

/**
 * Base abstracta de los clientes ESB
 */
public abstract class ESBAbstractClient implements ESBClient, ESBConstants {
		
	/** Setea la espera infinita de respuesta en ping o execute*/	
	public static final int ESB_WAIT_UNLIMITED = -1;
	
	/** Setea la espera nula de respuesta en ping o execute*/	
	public static final int ESB_NO_WAIT = 0;

	/** Indica fallo de ping*/	
	public static final int ESB_PING_FAILED = -1;

	/** Guarda la instancia de ESBClient para garantizar que sea unica*/
	protected static ESBClient instance = null;

	/** Host a donde conectarse*/
	protected String host = null;	
	
	/** Mensaje para el error ocurrido*/
	protected String errMsg;
	
	/**Codigo de razon del error*/
	protected int reasonCode = 0;	
	
	/**
	 * @throws ESBClientException en caso de error
	 */
	public abstract void execute(ESBRequest request, ESBResponse response) throws ESBClientException;
	
	/**
	 * @throws ESBClientException en caso de error
	 */
	public abstract void executeTest(ESBRequest request, ESBResponse response, String xml) throws ESBClientException;

	/**
	 * @throws ESBClientException en caso de error
	 */
	public abstract long ping() throws ESBClientException;

}
