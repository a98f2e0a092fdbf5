package ar.com.daldadex.common.util;

/**
 * <p><b>Description:</b>
 * 	Metodos utilitarios sobre strings
 * </p>
 */
public class StringMethods {

	/**
	 * Obtiene el texto del elemento <b>name</b> dentro de un texto XML.
	 * Por ejemplo, para "&lt;mas-informacion&gt;C&lt;/mas-informacion&gt;" y
	 * "mas-informacion" devuelve "C".
	 * 
	 * @param xml texto XML donde buscar
	 * @param name nombre del elemento
	 * @return el texto del elemento, o null si el xml es nulo o no lo contiene
	 */
	public static String queryValue(String xml, String name) {
		if (xml == null) {
			return null;
		}
		String apertura = new StringBuffer("<").append(name).append(">").toString();
		int desde = xml.indexOf(apertura);
		if (desde < 0) {
			return null;
		}
		desde += apertura.length();
		// The closing tag is searched only after the opening one, and the first match wins, so
		// nested same-name elements "<a><a>x</a></a>" give "<a>x".
		int hasta = xml.indexOf(new StringBuffer("</").append(name).append(">").toString(), desde);
		if (hasta < 0) {
			return null;
		}
		return xml.substring(desde, hasta);
	}

}
