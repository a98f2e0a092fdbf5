package ar.com.daldadex.esb.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * <p><b>Description:</b>
 * 	Parametro compuesto. Contiene otros parametros como hijos
 * </p>
 */
public class CompoundParameter extends Parameter {

	private List children = new ArrayList();
	
	/**
	 * Constructor minimo.
	 * @param name Nombre del parametro
	 */
	public CompoundParameter(String name) {
		this.name = name;
	}
	
	/**
	 * Constructor.
	 * @param name Nombre del parametro
	 * @param param Primer hijo a cargar
	 */
	public CompoundParameter(String name, Parameter param) {
		this(name);
		addChild(param);
	}
	
	/**
	 * @param param hijo a agregar
	 * @return el hijo agregado
	 */
	public Parameter addChild(Parameter param) {
		// Null and duplicate children are accepted as given and later dereferenced by toString and
		// toElement.
		children.add(param);
		return param;
	}
	/**
	 * @param name nombre del parametro simple hijo
	 * @param value valor del parametro simple hijo
	 * @return el hijo agregado
	 */
	public Parameter addChild(String name, String value) {
		return addChild(new SimpleParameter(name, value));
	}
	/**
	 * @return value
	 */
	public String getValue() {
		// The value of a compound is its textual form, so it changes whenever a child is added.
		return this.toString();
	}
	/**
	 * @return a string
	 */
	public String toString() {
		StringBuffer b = new StringBuffer(name);
		b.append("{");
		boolean hayAnterior = false;
		// Children print in insertion order, separated by ", "; with no children the output is
		// just name followed by "{}".
		for (Iterator it = children.iterator(); it.hasNext(); ) {
			if (hayAnterior) b.append(", ");
			Parameter p = (Parameter) it.next();
			b.append(p.toString());
			hayAnterior = true;
		}
		b.append("}");
		return b.toString();
	}

	/**
	 * @return elemento "group" con los hijos como contenido
	 */
	public Element toElement() {
		// Each child contributes its own element in insertion order; nested compounds produce
		// nested "group" elements.
		Element e = new Element("group").setAttribute("name", name);
		for (Iterator it = children.iterator(); it.hasNext(); ) {
			Parameter p = (Parameter) it.next();
			e.addContent(p.toElement());
		}
		return e;
	}
	

}
