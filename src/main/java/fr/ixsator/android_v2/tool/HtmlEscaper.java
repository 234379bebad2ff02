package fr.ixsator.android_v2.tool;

/**
 * Échappement de texte destiné à être inséré dans du HTML.
 */
public class HtmlEscaper {

	/**
	 * Remplace &amp;, &lt;, &gt;, les guillemets et les apostrophes par leurs entités ; les
	 * autres caractères (accents compris) sont conservés. null donne null.
	 */
	public static String escapeHtml(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
