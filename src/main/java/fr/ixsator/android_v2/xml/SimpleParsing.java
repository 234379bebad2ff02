package fr.ixsator.android_v2.xml;

import fr.ixsator.android_v2.log.Logger;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Lecture d'un document XML (par exemple le plist qui décrit les bases de données du réseau).
 */
public class SimpleParsing {

	private static final String TAG = SimpleParsing.class.getSimpleName();

	/**
	 * @return le document DOM du texte XML, ou null s'il ne peut être lu.
	 * La DTD déclarée par le document n'est pas téléchargée.
	 */
	public Document getDomElement(String xml) {
		if (xml == null) {
			return null;
		}
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			try {
				dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (ParserConfigurationException e) {
				// Option inconnue de ce parseur : la DTD est écartée par le résolveur ci-dessous
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource(new StringReader(xml));
			return db.parse(is);
		} catch (ParserConfigurationException e) {
			Logger.getLogger().e(TAG, "Configuration du parseur", e);
		} catch (SAXException e) {
			Logger.getLogger().e(TAG, "XML invalide", e);
		} catch (IOException e) {
			Logger.getLogger().e(TAG, "Lecture du XML", e);
		}
		return null;
	}
}
