package ar.com.daldadex.esb.client;

import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

import sun.misc.BASE64Encoder;

/**
 * El objeto ESBRequest es pasado al cliente como argumento del 
 * método <i>execute()</i>.
 * 
 * Un objeto ESBRequest se crea a partir de un código de transacción,
 * para indicar que tipo de objeto implementador del lado del server 
 * es el indicado para procesarlo.
 * 
 * Los parametros se añaden utilizando el método <i>setParameter()</i>
 * y pueden accederse mediante <i>getParameter()</i> 
 * y <i>getMultivaluedParameter()</i>.
 * 
 * El objeto ESBRequest puede ser transformado a una string con contenido 
 * XML utilizando el método <i>toString()</i>.
 *
 */
public final class ESBRequest implements ESBConstants {
	
   /**
    * Holds every parameter by name, whatever its type; only some types are also written into the
    * XML tree.
    */
   private Hashtable m_parameters = new Hashtable();   
   private String    m_code    = null;
   private String	 m_id;
   private Element   root = new Element("request");
   private Document  doc  = new Document(root);
   
   public ESBRequest() {
   	  // Nada para hacer por ahora
   }
   
   /**
    * Construye un objeto ESBRequest con el código de transacción
    * especificado en el parametro <b>code</b>.
    * 
    * @param code string de código de transacción
    * @throws ESBClientException si el código de transacción es nulo
    */
   public ESBRequest(String code) throws ESBClientException { 
   	  
   	  // Null, empty and whitespace-only codes are all rejected.
   	  if (isEmptyString(code)) {
   	  	throw new ESBClientException("El codigo está en blanco.", RC_TOPIC_NULL);
   	  }
   	  
   	  m_code = code;
   	  root.setAttribute("code", m_code);
   	  // Records the operating-system user running the JVM as the sender.
   	  root.setAttribute("user", System.getProperty("user.name"));
   	  // Empty placeholders keep these attributes present in the output; setId later fills in id.
   	  root.setAttribute("id", "");
   	  root.setAttribute("replyTo", "");
   	  root.setAttribute("longitud", ""); // Para archivos MQ, len del receptor.
   	  
   }
   /**
    * Permite obtener el valor del parametro cuyo nombre se especifica en
    * el parametro <b>name</b>.
    *  
    * El parámetro se puede haber ingresado utilizando el método <i>setParameter()</i>. El 
    * resultado puede ser un <i>String</i>, <i>Integer</i>, <i>BigDecimal</i>, etc.
    * 
    * @param name nombre del parametro
    * @return objeto con el valor del parametro solicitado 
    * @throws ESBClientException si el nombre del parametro es nulo o no existe.
    * @see ar.com.daldadex.esb.client.ESBRequest#setParameter(String, Object)
    * @see ar.com.daldadex.esb.client.ESBRequest#getMultivaluedParameter(String)
    */
   public Object getParameter(String name) throws ESBClientException {
   	  if (isEmptyString(name)) {
   	  	throw new ESBClientException("Falta especificar el nombre del parametro.", RC_REQ_PARM_NULL);
   	  }
   	  if (m_parameters.containsKey(name)) {
   	  	return m_parameters.get(name);
   	  } else {
   	  	throw new ESBClientException("No existe el parametro " + name, RC_RESULT_NOT_FOUND);
   	  }
   	  
   }
   
   /**
    * Permite especificar el valor de un parametro de cualquier tipo de objeto. El 
    * parametro <b>name</b> especifica el nombre por el cual la aplicacion implementadora 
    * luego podra identificar y obtener este objeto. El parametro <b>value</b> es un objeto
    * cuyo tipo y valor será procesado luego por la aplicacion implementadora.
    * 
    * @param name nombre del parametro para identificar por la aplicacion implementadora
    * @param value valor del parametro
    * @throws ESBClientException si el nombre del parametro o su valor es nulo
    * @see ar.com.daldadex.esb.client.ESBRequest#getParameter(String)
    */
   public void setParameter(String name, Object value) throws ESBClientException {
   	
   	  if (isEmptyString(name)) {
   	  	throw new ESBClientException("Falta especificar el nombre del parametro.", RC_REQ_PARM_NULL);
   	  }
   	  if (value == null) {
   	  	throw new ESBClientException("Falta especificar el valor del parametro.", RC_REQ_PARM_VALUE_NULL);
   	  }
   	  
   	  // A repeated name replaces the stored value, but its earlier XML element stays in the tree,
   	  // so the XML then holds both.
   	  m_parameters.put(name, value);
   	  if (value instanceof String) {
   	  	root.addContent(new Element("param").setAttribute("name", name).setText((String) value));
   	  } else if (value instanceof String[]) {
   	  	String[] valueArray = (String[]) value;
   	  	Element group = new Element("group").setAttribute("name", name);
   	  	for (int i = 0; i < valueArray.length; i++) {
   	  		group.addContent(new Element("item").setText(valueArray[i]));
   	  	}
   	  	root.addContent(group);
   	  } else if (value instanceof byte[]) {
   	  	BASE64Encoder encoder = new BASE64Encoder();
   	  	Element byteValue = new Element("param").setAttribute("name", name);
   	  	// trim removes the trailing line break the encoder appends, so the CDATA holds only the
   	  	// encoded text.
   	  	CDATA data = new CDATA(encoder.encodeBuffer((byte[]) value).trim());
   	  	byteValue.addContent(data);
   	  	root.addContent(byteValue);
   	  } else if (value instanceof Parameter) {
   	  	root.addContent(((Parameter) value).toElement());
   	  }

   }
   
   /**
    * Obtiene un array de strings cuyo nombre se especifica
    * como parametro. El nombre del parametro fue previamente
    * ingresado al <i>request</i> utilizando el método <i>setParameter()</i>.
    * 
    * @param name nombre del parametro
    * @return array de string
    * @throws ESBClientException
    * @see ar.com.daldadex.esb.client.ESBRequest#setParameter(String, Object)
    */
   public String [] getMultivaluedParameter(String name) throws ESBClientException {
   	  if (isEmptyString(name)) {
   	  	throw new ESBClientException("Falta especificar el nombre del parametro.", RC_REQ_PARM_NULL);
   	  }
   	  if (m_parameters.containsKey(name)) {
   	  	// Throws ClassCastException if the name was stored with a non-array value.
   	  	return (String []) m_parameters.get(name);
   	  } else {
   	  	throw new ESBClientException("No existe el parametro " + name, RC_RESULT_NOT_FOUND);
   	  }
   }
   
   
   /**
    * Retorna representación del objeto <i>request</i> en formato
    * XML, adecuado para ser procesado e interpretado por la
    * aplicación implementadora.
    * 
    * @return el request en formato XML
    * @throws ESBClientException
    * @see java.lang.Object#toString()
    */
   protected String toXmlSource() throws ESBClientException {
   	  
   	  XMLOutputter out = new XMLOutputter();
   	  // The XML declaration is omitted so the result can be embedded or sent as a fragment.
   	  out.setOmitDeclaration(true);
   	  out.setExpandEmptyElements(false);
   	  
   	  StringWriter writer = new StringWriter();
   	  String xmlSource = null; 
   	  try {
   	  	out.output(doc, writer);
   	  	
   	  	xmlSource = writer.toString().trim();
   	  	
   	  } catch (IOException e) {
   	  	throw new ESBClientException("Error al generar XML para request: " + e.getMessage());
   	  } finally {
   	  	try {
   	  		writer.close();
   	  	} catch (IOException e) {
   	  	}
   	  	writer = null;   	  	
   	  	out = null;
   	  }  	  
   	  
   	  return xmlSource;
   }
   
   /**
    * Obtiene el código de transacción asociado con el <b>request</b>.
    * 
    * @return código de la transacción
    */
   public String getCode() {
   	  // Read from the XML attribute, so a request built with the no-argument constructor has no
   	  // code and isValid returns false.
   	  return root.getAttributeValue("code");
   }
   
   /**
    * Permite verificar si se especificó una string nula, vacía o sólo con espacios en blanco.
    * 
    * @param string
    * @return true si es nula o vacía
    */
   private boolean isEmptyString(String string) {
   	  if (string == null || string.trim().length() == 0) {
   		return true;  
   	  } else {
   	  	return false;
   	  }
   }
   
   /**
    * Un request es valido si contiene el código de transacción.
    * 
    * @return true o false 
    */
   protected boolean isValid() {
   	  if (isEmptyString(getCode())) {
   	  	return false;
   	  } else {
   	  	return true;
   	  }
   }
   

   /**
    * Obtiene una lista con todos los nombres de parametros
    * incluidos en el request.
    * 
    * @return lista de parametros
    */
   public Enumeration getParameterNames() {
   	  return m_parameters.keys();
   }
   
   /**
    * Imprime el contenido del <i>request</i> en formato 
    * XML.
    * 
    * @return request convertido según el formato XML
    */
   public String toString() {
   	  try {
		  return toXmlSource();
	  } catch (ESBClientException e) {
	  	// toString never throws; a serialization error is returned wrapped in an exception
	  	// element.
	  	return "<exception>" + e.getMessage() + "</exception>";
	  }
   }
   
   /**
    * Obtiene el ID único que identifica esta petición
    * 
    * @return el ID de la petición
    */
   public String getId() {
	   return m_id;
   }
   
   /**
    * Asigna un id al aplicativo que requirió este request basado en el nombre del host
    * además de cierto numero de secuencia relativo a la sesión de la conexión.
    *
    */
   public void setId(int batch, int sequence) {

	  try {
		        
	  	 // If the host name cannot be resolved, m_id stays as before and String.valueOf turns null
	  	 // into "null".
	  	 InetAddress localhost = InetAddress.getLocalHost();
	     m_id       = localhost.getHostName();
		 
	  } catch (UnknownHostException e) {
	  	System.out.print("HOST DESCONOCIDO");
	  }
	  
      // Format: host_batch.sequence, e.g. host "pc1" with batch 2 and sequence 7 gives "pc1_2.7".
      m_id = new StringBuffer(String.valueOf(m_id)).append("_").append(batch).append(".").append(sequence).toString();
      
      root.setAttribute("id", m_id);
   }
   
   /**
    * Asigna el id indicado a esta petición.
    */
   public void setId(String id) {
	   m_id = id;
	   root.setAttribute("id", id);
   }
}
