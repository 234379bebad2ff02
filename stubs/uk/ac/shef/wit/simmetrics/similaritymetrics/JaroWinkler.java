/* Stand-in for the SimMetrics library (uk.ac.shef.wit.simmetrics, not available here): the Jaro-Winkler similarity, computed for real. */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

/**
 * Jaro-Winkler similarity between two strings, from 0 (nothing in common) to 1 (identical).
 */
public final class JaroWinkler {

	/** Longest common prefix taken into account by the Winkler bonus. */
	private static final int	MAX_PREFIX		= 4;
	/** Weight of each common prefix character. */
	private static final float	PREFIX_SCALE	= 0.1f;

	public JaroWinkler() {
	}

	public float getSimilarity(final String string1, final String string2) {
		if (string1 == null || string2 == null) {
			return 0f;
		}
		if (string1.equals(string2)) {
			return 1f;
		}
		final float jaro = getJaroSimilarity(string1, string2);
		int prefix = 0;
		final int maxPrefix = Math.min(MAX_PREFIX, Math.min(string1.length(), string2.length()));
		while (prefix < maxPrefix && string1.charAt(prefix) == string2.charAt(prefix)) {
			prefix++;
		}
		return jaro + prefix * PREFIX_SCALE * (1f - jaro);
	}

	private static float getJaroSimilarity(final String s1, final String s2) {
		final int len1 = s1.length();
		final int len2 = s2.length();
		if (len1 == 0 || len2 == 0) {
			return 0f;
		}
		// Characters match when equal and no further apart than half the longer length, minus one.
		final int window = Math.max(0, Math.max(len1, len2) / 2 - 1);
		final boolean[] matched1 = new boolean[len1];
		final boolean[] matched2 = new boolean[len2];
		int matches = 0;
		for (int i = 0; i < len1; i++) {
			final int start = Math.max(0, i - window);
			final int end = Math.min(len2 - 1, i + window);
			for (int j = start; j <= end; j++) {
				if (!matched2[j] && s1.charAt(i) == s2.charAt(j)) {
					matched1[i] = true;
					matched2[j] = true;
					matches++;
					break;
				}
			}
		}
		if (matches == 0) {
			return 0f;
		}
		// Transpositions: matched characters that are not in the same order, counted by halves.
		int outOfOrder = 0;
		int k = 0;
		for (int i = 0; i < len1; i++) {
			if (matched1[i]) {
				while (!matched2[k]) {
					k++;
				}
				if (s1.charAt(i) != s2.charAt(k)) {
					outOfOrder++;
				}
				k++;
			}
		}
		final float m = matches;
		final float transpositions = outOfOrder / 2f;
		return (m / len1 + m / len2 + (m - transpositions) / m) / 3f;
	}
}
