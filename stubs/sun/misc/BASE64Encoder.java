/*
 * Stand-in: sun.misc.BASE64Encoder left the JDK after Java 8. This replacement holds only the
 * member that the client calls and hands the work on to java.util.Base64 (MIME).
 */
package sun.misc;

import java.util.Base64;

public class BASE64Encoder {

	/**
	 * Codifica los bytes en base64, en lineas de 76 caracteres separadas por "\n", con un salto
	 * de linea al final.
	 */
	public String encodeBuffer(byte[] bytes) {
		return Base64.getMimeEncoder(76, new byte[] { '\n' }).encodeToString(bytes) + "\n";
	}
}
