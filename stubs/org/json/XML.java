/* Stand-in for org.json.XML (Android's org.json has no XML class): converts an XML text to a JSONObject. */
package org.json;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML to JSON, the way the app reads web service answers:
 * <ul>
 * <li>the result holds one key, the root element's name (with its prefix, e.g. "i:nil");</li>
 * <li>an element with neither attributes nor child elements becomes its text ("" when empty);</li>
 * <li>otherwise it becomes a JSONObject: one key per attribute, one key per child element name,
 * and its text, if any, under "content";</li>
 * <li>a child element name met several times gives a JSONArray, in document order;</li>
 * <li>texts and attribute values are trimmed; "true"/"false" become booleans and numbers written
 * in their plain form (e.g. "12", "-3", "4.5", but not "012" nor "1.50") become numbers, so that
 * their string form is unchanged; everything else stays a string.</li>
 * </ul>
 */
public class XML {

	/** Key of an element's text when the element also has attributes or child elements. */
	private static final String	CONTENT	= "content";

	private XML() {
	}

	/**
	 * @throws JSONException when the text is not well-formed XML. A null or blank text gives an
	 *         empty object.
	 */
	public static JSONObject toJSONObject(String string) throws JSONException {
		JSONObject result = new JSONObject();
		if (string == null || string.trim().length() == 0) {
			return result;
		}
		Document document;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			factory.setExpandEntityReferences(false);
			setFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl", true);
			setFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
			setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(new InputSource(new StringReader(string.trim())));
		} catch (Exception e) {
			throw new JSONException("Not an XML text: " + e.getMessage());
		}
		Element root = document.getDocumentElement();
		if (root != null) {
			result.put(root.getNodeName(), elementValue(root));
		}
		return result;
	}

	private static void setFeature(DocumentBuilderFactory factory, String feature, boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (Exception e) {
			// Parser without this feature: its defaults apply.
		}
	}

	private static Object elementValue(Element element) throws JSONException {
		NamedNodeMap attributes = element.getAttributes();
		NodeList children = element.getChildNodes();
		StringBuilder text = new StringBuilder();
		boolean hasChildElements = false;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			short type = child.getNodeType();
			if (type == Node.ELEMENT_NODE) {
				hasChildElements = true;
			}
			else if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		String content = text.toString().trim();
		int attributeCount = attributes == null ? 0 : attributes.getLength();

		if (!hasChildElements && attributeCount == 0) {
			return stringToValue(content);
		}

		JSONObject object = new JSONObject();
		for (int i = 0; i < attributeCount; i++) {
			Attr attribute = (Attr) attributes.item(i);
			accumulate(object, attribute.getName(), stringToValue(attribute.getValue().trim()));
		}
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				accumulate(object, child.getNodeName(), elementValue((Element) child));
			}
		}
		if (content.length() > 0) {
			accumulate(object, CONTENT, stringToValue(content));
		}
		return object;
	}

	/** Puts the value under the key; a key met again turns into an array of all its values. */
	private static void accumulate(JSONObject object, String key, Object value) throws JSONException {
		Object current = object.opt(key);
		if (current == null) {
			object.put(key, value);
		}
		else if (current instanceof JSONArray) {
			((JSONArray) current).put(value);
		}
		else {
			JSONArray array = new JSONArray();
			array.put(current);
			array.put(value);
			object.put(key, array);
		}
	}

	private static Object stringToValue(String string) {
		if ("true".equalsIgnoreCase(string)) {
			return Boolean.TRUE;
		}
		if ("false".equalsIgnoreCase(string)) {
			return Boolean.FALSE;
		}
		if (string.length() == 0) {
			return string;
		}
		char first = string.charAt(0);
		if ((first >= '0' && first <= '9') || first == '-') {
			try {
				if (string.indexOf('.') < 0 && string.indexOf('e') < 0 && string.indexOf('E') < 0) {
					long number = Long.parseLong(string);
					if (Long.toString(number).equals(string)) {
						if (number == (int) number) {
							return Integer.valueOf((int) number);
						}
						return Long.valueOf(number);
					}
				}
				else {
					double number = Double.parseDouble(string);
					if (!Double.isInfinite(number) && !Double.isNaN(number) && Double.toString(number).equals(string)) {
						return Double.valueOf(number);
					}
				}
			} catch (NumberFormatException e) {
				// Not a number: kept as text.
			}
		}
		return string;
	}
}
