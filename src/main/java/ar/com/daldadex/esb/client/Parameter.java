package ar.com.daldadex.esb.client;

import org.jdom.Element;

/**
 * <p><b>Description:</b>
 * 	Base abstracta de los parametros de un request (simples o compuestos)
 * </p>
 */
public abstract class Parameter {

	/** Nombre del parametro*/
	protected String name;

	/**
	 * @return nombre del parametro
	 */
	public String getName() {
		// No setter is declared here, so subclasses assign name; until they do, this returns null.
		return name;
	}

	/**
	 * @return valor del parametro
	 */
	public abstract String getValue();

	/**
	 * @return elemento XML que representa al parametro
	 */
	public abstract Element toElement();

	/**
	 * @param child hijo a agregar
	 * @return el hijo agregado
	 */
	public abstract Parameter addChild(Parameter child);

	/**
	 * @param name nombre del parametro simple hijo
	 * @param value valor del parametro simple hijo
	 * @return el hijo agregado
	 */
	public abstract Parameter addChild(String name, String value);

}
