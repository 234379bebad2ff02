package fr.ixsator.android_v2.tool;

import java.util.Collection;
import java.util.Iterator;

/**
 * Outils sur les collections.
 */
public class CollectionsTool {

	/**
	 * Concatène les éléments séparés par des virgules, par exemple [1, 2, 3] donne "1,2,3".
	 * Une collection vide ou null donne "".
	 */
	public static String collectionToCommaDelimitedString(Collection<?> coll) {
		return collectionToDelimitedString(coll, ",");
	}

	/**
	 * Concatène les éléments séparés par delim, par exemple [a, b] et " - " donnent "a - b".
	 */
	public static String collectionToDelimitedString(Collection<?> coll, String delim) {
		return collectionToDelimitedString(coll, delim, "", "");
	}

	/**
	 * Concatène les éléments, chacun entouré de prefix et suffix, séparés par delim :
	 * [BUS, TRAM], "," , "\"" et "\"" donnent "\"BUS\",\"TRAM\"".
	 */
	public static String collectionToDelimitedString(Collection<?> coll, String delim, String prefix, String suffix) {
		if (coll == null || coll.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Iterator<?> it = coll.iterator();
		while (it.hasNext()) {
			sb.append(prefix).append(it.next()).append(suffix);
			if (it.hasNext()) {
				sb.append(delim);
			}
		}
		return sb.toString();
	}
}
