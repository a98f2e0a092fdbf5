package ar.com.daldadex.esb.client;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Wraps a text file one element per line so it can be sent as XML.
 */
public class FileUploader {
	
	/**
	 * Lee el archivo especificado en el objeto file, y retorna el 
	 * XML correspondiente en un objeto Document.
	 * 
	 * El XML tiene la sigte estructura:
	 * 
	 * <upload>
	 * 		<line>...</line>
	 * 		<line>...</line>
	 * 		....
	 * 		<line>...</line>
	 * </upload>
	 * 
	 */
	public Document upload(File file) throws ESBClientException, IOException {
		
		Element root = null;
		String  l    = null;
		
		// Uses the platform default charset; readLine strips the line terminators.
		FileReader         fr   = new FileReader(file);
		LineNumberReader   lnfr = new LineNumberReader(fr);
		
		root = new Element("upload");
		
		// Readers are closed whether reading ends or fails.
		try {
			for (l = lnfr.readLine(); l != null; l = lnfr.readLine()) {
				Element line = new Element("line").setText(l);
				root.addContent(line);
			}
		} finally {
			fr.close();
			lnfr.close();
		}
		return new Document(root);
	}
	
	
	
	/**
	 * Igual que upload, pero con raíz <uploadBT>.
	 */
	public Document uploadBT(File file) throws ESBClientException, IOException {
	
		Element root = null;
		String  l    = null;
		
		FileReader         fr   = new FileReader(file);
		LineNumberReader   lnfr = new LineNumberReader(fr);
		
		root = new Element("uploadBT");
		
		try {
			for (l = lnfr.readLine(); l != null; l = lnfr.readLine()) {
				Element line = new Element("line").setText(l);
				root.addContent(line);
			}
		} finally {
			fr.close();
			lnfr.close();
		}
		return new Document(root);
	}
}
