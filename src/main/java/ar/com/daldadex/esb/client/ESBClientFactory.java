package ar.com.daldadex.esb.client;

/**
 * <p><b>Description:</b>
 * 	Factoria de instancias de ESBClient
 * </p>
 */
public class ESBClientFactory {

	//----------------------------------------------------------------------------------
	// Client modes
	//----------------------------------------------------------------------------------
	/** Genera cliente de produccion singleton*/
	public static final int MODE_PRODUCTION = 1;
	/** Genera cliente stand-alone singleton*/
	public static final int MODE_STANDALONE = 2;
	/** Genera cliente de test con host/port por default*/
	public static final int MODE_TESTING = 3;
	/** Genera un nuevo cliente para producción */
	public static final int MODE_NEWINSTANCE = 4;
	
	
	//----------------------------------------------------------------------------------
	// Public methods
	//----------------------------------------------------------------------------------
	/**
	 * Obtener una instancia del cliente ESB sin especificar modo (obtenido del resource)
	 * @return client instancia 
	 * @throws ESBClientException si hubo un error
	 */
	public static ESBClient createInstance() throws ESBClientException {
		// The mode comes from the "mode" resource as text; a non-numeric value fails with
		// NumberFormatException, not ESBClientException.
		int mode = Integer.parseInt(Messages.getString("mode"));
		return createInstance(mode);
	}

	
	/**
	 * Obtiene una instancia del cliente ESB
	 * @param mode de modo de instancia a obtener 
	 * @return cliente
	 * @throws ESBClientException si el modo es desconocido
	 */
	public static ESBClient createInstance(int mode) throws ESBClientException {
		ESBClient client = null;
		switch (mode) {
		case MODE_PRODUCTION:
			// Production and standalone modes go through getInstance, while testing and
			// new-instance modes build a fresh ESBClientImpl on every call.
			client = ESBClientImpl.getInstance();
			break;
		case MODE_STANDALONE:
			client = ESBClientStandalone.getInstance();
			break;
		case MODE_TESTING:
			// Testing and new-instance modes are handled identically here.
			client = new ESBClientImpl();
			break;
		case MODE_NEWINSTANCE:
			client = new ESBClientImpl();
			break;
		default:
			// Any mode outside 1 to 4 is rejected with no reason code.
			throw new ESBClientException("Modo desconocido");
		}
		return client;
	}//fin createInstance()
	
	
	/**
	 * Optiene una instancia del cliente ESB para producción y seteando además host y port (WAS)
	 * @param mode modo de instancia, solo MODE_NEWINSTANCE
	 * @param direccionIP host al que conectarse
	 * @param port port al que conectarse
	 * @return una instancia cliente
	 * @throws ESBClientException si el modo es desconocido
	 */
	public static ESBClient createInstance(int mode, String direccionIP, int port) throws ESBClientException {
		ESBClient client = null;
		switch (mode) {
		// Only MODE_NEWINSTANCE accepts an explicit host and port; every other mode, including
		// production, is rejected.
		case MODE_NEWINSTANCE:
			client = new ESBClientImpl(direccionIP, port);
			break;
		default:
			throw new ESBClientException("Modo desconocido");
		}
		return client;
	}//fin createInstance()

}
