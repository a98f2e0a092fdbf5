package ar.com.daldadex.esb.client.exceptions;

import ar.com.daldadex.esb.client.ESBClientException;

/**
 * <p><b>Description:</b>
 * 	Excepción del cliente ESB cuando el servicio no entrega el documento
 * 	por usuario o password incorrectos
 * </p>
 */
public class ESBUserPasswordException extends ESBClientException {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor base
	 */
	public ESBUserPasswordException() {
	      // The message is fixed and carries no user name or cause, so callers can't tell which
	      // credential failed.
	      super("Usuario o password incorrectos");
	}

}
