/*
 * Reads strings and integers from the ESBClientResources bundle, which is loaded once at class
 * initialization; lookups never throw, and fall back to a marked key or to zero.
 */
package ar.com.daldadex.esb.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "ESBClientResources"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key "x" comes back as "!x!", so gaps show in the output.
			return '!' + key + '!';
		}
	}
	
	public static int getInteger(String key) {
		String valor = null;
		try {
			valor = RESOURCE_BUNDLE.getString(key);
			return valor == null ? 0 : Integer.parseInt(valor);
		} catch (Exception e) {
			return 0;
		}
	}
}
