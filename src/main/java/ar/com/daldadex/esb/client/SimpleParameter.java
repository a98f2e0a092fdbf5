package ar.com.daldadex.esb.client;

import org.jdom.Element;

/**
 * Simple Parameter
 * 
 *
 */
public class SimpleParameter extends Parameter {
	
	private String value;

	public SimpleParameter(String name) {
		super();
		// Blank or whitespace-only names are rejected, as in ESBRequest.
		if (name == null || name.trim().length() == 0) {
			throw new IllegalArgumentException("El nombre del parametro es obligatorio");
		}
		this.name = name;
	}

	public SimpleParameter(String name, String value) {
		this(name);
		setValue(value);
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer b = new StringBuffer(name);
		b.append("=");
		b.append(value);
		return b.toString();
	}
	
	public Element toElement() {
		// A null value yields an empty param element.
		return new Element("param").setAttribute("name", name).setText(value);
	}
	
	public Parameter addChild(Parameter child) {
		throw new UnsupportedOperationException("SimpleParameter no puede tener children");
	}

	/**
	 * Obtiene value.
	 * @return value
	 */
	public String getValue() {
		return value;
	}
	/**
	 * Asigna value.
	 * @param value value que se desea asignar
	 */
	public void setValue(String value) {
		this.value = value;
	}
	/**
	 * Un SimpleParameter no admite hijos, por lo que siempre lanza
	 * UnsupportedOperationException.
	 * 
	 * @see ar.com.daldadex.esb.client.Parameter#addChild(java.lang.String, java.lang.String)
	 */
	public Parameter addChild(String name, String value) {
		// Always throws: the child is built first and then refused by addChild(Parameter), so a
		// blank name throws IllegalArgumentException instead.
		return addChild(new SimpleParameter(name, value));
	}

}
