/*
 * Stand-in: sun.misc.BASE64Decoder left the JDK after Java 8. This replacement holds only the
 * member that the client calls and hands the work on to java.util.Base64 (MIME).
 */
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	/**
	 * Decodifica un texto en base64; los saltos de linea se ignoran.
	 * @throws IOException si el texto no es base64 valido
	 */
	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage());
		}
	}
}
