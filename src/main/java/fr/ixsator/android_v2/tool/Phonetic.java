/*
 * Provides phonetic encodings and similarity scores for search text, and sorts ISortable lists by
 * how well they match a search. sortListByPhoneticMatch cleans the search string, then sorts with
 * JaroWinklerNormalizedDistanceComparator, which scores each entry's order value against the
 * accent-stripped, lower-case key by whole-key and word containment.
 */
package fr.ixsator.android_v2.tool;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ISortable;
import fr.ixsator.android_v2.app.G;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.codec.language.DoubleMetaphone;
import org.apache.commons.codec.language.Soundex;
import org.apache.commons.lang3.StringUtils;

import uk.ac.shef.wit.simmetrics.similaritymetrics.JaroWinkler;

public class Phonetic {
	

	public static final float JAROWINKLER_ACCEPTABLE_FACTOR = 0.9f;
	public static final String FR_FRENCH_MAPPING_STRING = "01230970072455012683090808";
	private static final char[] FR_FRENCH_MAPPING = FR_FRENCH_MAPPING_STRING.toCharArray();
	
	public static final DoubleMetaphone dMetaPhone = new DoubleMetaphone();
	public static final JaroWinkler jaroWinkler = new JaroWinkler();

	static public String getSoundex(String str) {
		// A new Soundex is built on each call with the custom mapping table.
		Soundex sdx = new Soundex(FR_FRENCH_MAPPING);
		return sdx.encode(str);
	}
	
	static public String getDMetaphone(String str) {
		return dMetaPhone.encode(str);
	}
	
	static public String getPhoneticValue(String str) {
		// Accents are stripped before Double Metaphone encoding.
		return getDMetaphone(StringUtils.stripAccents(str));
	}
	
	/**
	 * Sort the list by how well each entry matches the search
	 * @param listToSort the list to sort in place
	 * @param originalSearch can not be null
	 */
	public static void sortListByPhoneticMatch(List<ISortable<?, String>> listToSort, String originalSearch) {
		// A listed word is removed only with a space on each side, so "a w b" becomes "a b" while
		// a listed word at the very start or end stays. Searches of one character skip removal.
		if (originalSearch.length() > 1) {
			// remove the words listed in resources
			CharSequence[] wordsToRemove = G.app.context.getResources().getTextArray(R.array.words_to_remove);
			for(CharSequence wordToRemove : wordsToRemove) {
				if (originalSearch.contains(" " + wordToRemove + " ")) {
					originalSearch = originalSearch.replace(" " + wordToRemove + " ", " ");
				}
			}
		}

		// Collapses the double spaces left by removal.
		originalSearch = Tools.removeMultipleWhiteSpaces(originalSearch);

		JaroWinklerNormalizedDistanceComparator comp = new JaroWinklerNormalizedDistanceComparator(originalSearch);
		// Collections.sort is stable, so entries with equal scores keep their order.
		Collections.sort(listToSort, comp);
	}
	
	public static String normalize(String str) {
		return StringUtils.stripAccents(str).toLowerCase();
	}
	
	public static Float getJaroWinklerNormalizedSimilarity(String str1, String str2) {
		return jaroWinkler.getSimilarity(normalize(str1), normalize(str2));
	}

	public static Float getJaroWinklerSimilarity(String str1, String str2) {
		return jaroWinkler.getSimilarity(str1, str2);
	}

	public static class JaroWinklerNormalizedDistanceComparator implements Comparator<ISortable<?, String>> {
		private final String key;
		private final ArrayList<String> listWords;
		private final int numberOfWords;

		public String getKey() { return key; } 
		
		public JaroWinklerNormalizedDistanceComparator(String key) {
			this.key = normalize(key);
			// listWords is built from the key as passed, before normalization.
			listWords = Tools.getListWordsPattern(key);
			numberOfWords = listWords.size();
		}

		@Override
		public int compare(ISortable<?, String> o1, ISortable<?, String> o2) {
			String o1value = normalize(o1.getOrderValue());
			String o2value = normalize(o2.getOrderValue());
			// Values starting with "!" sort before all others whatever their scores; two such
			// values are ordered by score.
			if (o1value.startsWith("!")) {
				if (!o2value.startsWith("!")) return -1;
			} else {
				if (o2value.startsWith("!")) return 1;					
			}
			
			// Punctuation becomes spaces so that words joined by it can be matched on their own.
			o1value = o1value.replaceAll("\\-", " ").replaceAll("\\.", " ").replaceAll("\\/", " ").replaceAll("\\,", " ").replaceAll("\\+", " ").replaceAll("\\(", " ").replaceAll("\\)", " ");
			o2value = o2value.replaceAll("\\-", " ").replaceAll("\\.", " ").replaceAll("\\/", " ").replaceAll("\\,", " ").replaceAll("\\+", " ").replaceAll("\\(", " ").replaceAll("\\)", " ");

			Float dist1 = 0f;
			Float dist2 = 0f;
			// A key longer than the value scores 0. A value containing the key more than once
			// scores 1 when the count equals the value's word count, else 0.95; once scores 0.9.
			// Otherwise the score is the share of key words found, e.g. 1 of 2 gives 0.5.
			if (key.length() <= o1value.length()) {
				if (o1value.contains(key)) {
					int countSubstring = Tools.countSubstring(o1value, key); 
					if(countSubstring > 1) {
						if(countSubstring == Tools.getListWordsPattern(o1value).size())
							dist1 = 1f;
						else 
							dist1 = 0.95f;
					} else {
						dist1 = JAROWINKLER_ACCEPTABLE_FACTOR;
					}
				}
				else {
					dist1 = 0f;
					for(String word : listWords) {
						if(o1value.contains(word))
							dist1 += 1f/numberOfWords;
					}
				}
			}
			// Same scoring rules as for the first entry.
			if (key.length() <= o2value.length()) {
				if (o2value.contains(key)) {
					int countSubstring = Tools.countSubstring(o2value, key); 
					if (countSubstring > 1) {
						if(countSubstring == Tools.getListWordsPattern(o2value).size())
							dist2 = 1f;
						else 
							dist2 = 0.95f;
					} else {
						dist2 = JAROWINKLER_ACCEPTABLE_FACTOR;
					}
				}
				else {
					dist2 = 0f;
					for(String word : listWords) {
						if(o2value.contains(word))
							dist2 += 1f/numberOfWords;
					}
				}
			}


			// The arguments are reversed so that higher scores sort first.
			return dist2.compareTo(dist1);
				
		}
		
	};



}
