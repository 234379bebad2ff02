package fr.ixsator.android_v2.tool;

import java.io.UnsupportedEncodingException;

/**
 * Conversions de types.
 */
public class TypeTools {

	/**
	 * Décode des octets UTF-8 en texte ; null donne null.
	 */
	public static String byteArrayToString(byte[] data) throws UnsupportedEncodingException {
		return data != null ? new String(data, "UTF-8") : null;
	}
}
