package ar.com.daldadex.esb.client;

import java.io.Serializable;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Contiene los datos que se reciben como respuesta
 * luego de invocar al método <i>execute</i> del cliente.
 * 
 * La respuesta XML completa se obtiene con el método <i>getResult</i>.
 * El programador es responsable de interpretar su contenido y asignarlo. 
 *
 */
public class ESBResponse implements ESBConstants, Serializable {
	
	private static final long serialVersionUID = 954906827439628251L;
   private Document  response;

   private String xmlSource;
   
   /**
    * Names the Xerces SAX parser class explicitly, so it must be on the classpath for parsing to
    * work. It is not serializable, so it is created on the first parse.
    */
   private transient SAXBuilder builder;

   /**
    * Obtiene la respuesta en formato XML.
    */
   public String getResult() {
   	return xmlSource;
   }
   
   /**
    * Convierte el resultado (xml) en un objeto JDOM.
    * 
    * @throws ESBClientException si el resultado está vacío o no puede parsearse
    */
   private void parseResponse() throws ESBClientException
   {
	  // An empty or null source is rejected before parsing, so getResponse fails until
	  // setXmlSource has been given text.
	  if (xmlSource == null || xmlSource.length() == 0) {
	  	throw new ESBClientException("Error al parsear respuesta xml");
	  }

	  if (builder == null) {
	  	builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
	  }
	  try 
	  {
	  	response = builder.build(new StringReader(xmlSource));
	  } 
	  catch (JDOMException e)
	  {
	  	throw new ESBClientException("Error al parsear respuesta xml: " + e.getMessage());
	  } 	  	
   } 
   
   
   void setXmlSource(String source) {
   	this.xmlSource = source;
   	this.response = null;
   }
   
   /**
    * Obtiene el valor de un parametro identificado por el atributo
    * <b>name</b>.
    * 
    * Por ejemplo, dada la respuesta:
    * 
    * <code>
    * 	<pre>
    *           <response code="ABC" errorMsg="Ok" errorTime="2004-12-28:20:43:40" rc="0" stop="false">
    *               <_codTran><![CDATA[603]]></_codTran>
    *			</response>
    *		</pre>
	*		</code>
    * 
    * La siguiente llamada entregará cómo resultado la string "603":
    * 
    * <i>esbResponse.getParameter("_codTran")</i>
    * 
    * 
    * 
    * @param name nombre del parametro
    * @return valor del parametro
    * @throws ESBClientException
    */
   public String getParameter(String name) throws ESBClientException {
   	// Returns null when the root has no child with this name; the text is taken from the first
   	// matching child only.
   	return getResponse().getRootElement().getChildText(name);
   }
   
   /**
    * Obtiene el elemento hijo de la raíz con el nombre indicado.
    * 
    * @param name nombre del grupo
    * @return grupo de elementos
    * @throws ESBClientException
    */
   public Element getGroup(String name) throws ESBClientException {
   	
   	return getResponse().getRootElement().getChild(name);
   }
   
   /**
    * Obtiene la respuesta como documento JDOM, parseándola si aún no se hizo.
    * 
    * @return documento de la respuesta
    */
   public Document getResponse() throws ESBClientException {
   	// Parsed at most once per source and cached; setXmlSource clears the cached document.
   	if (response == null) {
   	  parseResponse();	
   	}
   	return response;
   }   
}
