import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

/**
 * Prueba del programa prueba: muestra en hexadecimal los bytes decodificados.
 */
public class PruebaTest extends TestCase {

	public void testMain() {
		PrintStream original = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		System.setOut(new PrintStream(salida));
		try {
			prueba.main(new String[0]);
		} finally {
			// Restored in finally so a failing main can't leave later tests printing into this
			// buffer.
			System.setOut(original);
		}
		assertEquals("3b783eac3a06d7cb", salida.toString().trim());
	}
}
