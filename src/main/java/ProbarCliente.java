/*
 * Obtains an ESB client from the factory and requests one extract file by code, ignoring the
 * returned bytes.
 */
import ar.com.daldadex.esb.client.ESBClient;
import ar.com.daldadex.esb.client.ESBClientException;
import ar.com.daldadex.esb.client.ESBClientFactory;

public class ProbarCliente {

	public static void main(String[] arg) throws ESBClientException
	{
		// The client kind comes from the configured mode; an unknown mode throws
		// ESBClientException.
		ESBClient client = ESBClientFactory.createInstance();
		client.getFileExtracto("088048048048048048048049046077068066124065076084067124050");
	}

}
