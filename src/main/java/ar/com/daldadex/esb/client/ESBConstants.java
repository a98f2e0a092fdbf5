package ar.com.daldadex.esb.client;

/**
 * Interfaz con valores constantes para las aplicaciones.
 * Las constantes se denominan RC_ por convención (rc = response code)   
 *
 */
public interface ESBConstants {

	/**
	 * Response codes; 0 means success and errors start at 1000.
	 */
	int RC_OK                     = 0;
	int RC_UNKNOWN_ERROR          = 1000;
	int RC_UNKNOWN_HOST           = 1001;
	int RC_REQ_PARM_NULL          = 1002;
	int RC_REQ_PARM_VALUE_NULL    = 1003;
	int RC_RESULT_NOT_FOUND       = 1004;
	/**
	 * Used when a request is built with a blank transaction code.
	 */
	int RC_TOPIC_NULL             = 1005;
	int RC_FILE_SERVER_ERROR      = 1006;

}
