/*
 * Prepares user search text for SQLite queries: stripping accents, turning accented characters
 * into single-character LIKE wildcards, rewriting a column so that its accented letters compare
 * equal to plain ones, and building a LIKE condition over a phonetic column. The static maps and
 * the pattern are built once when the class loads and are shared by every caller. Values placed in
 * phonetic conditions have their single quotes doubled, while column names are inserted into the
 * SQL text as given.
 */
package fr.ixsator.android_v2.tool;

import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class QueryUtils {
    /**
     * All the accented chars.
     */
    public static final String ACCENTS = "\u00e9\u039c\u024c\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9";

    /**
     * HashMap that converts an accented char into the unaccented version.
     */
    public static final HashMap<String, String> ACCENTED_TO_UNACCENTED = new HashMap<String, String>() {{
           put("é", "A");
           put("é", "A");
           put("é", "A");
           put("é", "C");
           put("é", "E");
           put("é", "E");
           put("é", "E");
           put("é", "E");
           put("é", "I");
           put("é", "I");
           put("é", "O");
           put("é", "OE");
           put("é", "U");
           put("é", "U");
           put("é", "U");
           put("é", "Y");
           put("é", "a");
           put("é", "a");
           put("é", "a");
           put("é", "c");
           put("é", "e");
           put("é", "e");
           put("é", "e");
           put("é", "e");
           put("é", "i");
           put("é", "i");
           put("é", "o");
           put("é", "oe");
           put("é", "u");
           put("é", "u");
           put("é", "u");
           put("é", "y");
        }
    };

    /**
     * HashMap that converts an unaccented char into a list of all the possible accented chars.
     */
    public static final HashMap<String, String[]> UNACCENTED_TO_ACCENTED_ARRAY = new HashMap<String, String[]>() {{
           put("a", new String[]{"à", "â", "ä"});
           put("c", new String[]{"ç"});
           put("e", new String[]{"é", "è", "ê", "ë", "É", "È", "Ê"});
           put("i", new String[]{"î", "ï"});
           put("o", new String[]{"ô"});
           put("u", new String[]{"ù", "û", "ü"});
        }
    };

    /**
     * Wraps ACCENTS in brackets so that the pattern matches any single one of its characters.
     */
    public static final Pattern ACCENTS_PATTERN = Pattern.compile("[" + ACCENTS + "]");

    /**
     * Gets a string that can be used in a Sqlite request. Uses {@link StringUtils#stripAccents}.
     */
    public static String getUnaccentedStringForSqlite(String string) {
        return StringUtils.stripAccents(string);
    }

    /**
     * Gets a string that can be used in a Sqlite query where accents in the original string are considered as wildcards.
     */
    public static String getStringWithWildcardsForSqlite(String accentedString) {
            // Each matched character becomes "_", which LIKE treats as exactly one arbitrary
            // character. A row therefore still matches whatever letter sits in that position.
            return ACCENTS_PATTERN.matcher(accentedString).replaceAll("_");
    }

    /**
     * Gets the pair (column, value) that produces the best Sqlite query for given unaccented column
     * and accented value.
     *
     * The column should not be modified, but there is a certain number of characters that can be
     * considered equivalent when we ignore the accents. They are listed in {@link #UNACCENTED_TO_ACCENTED_ARRAY}.
     */
    public static Pair<String, String> getUnaccentedSqliteColumnAndValue(String columnName, String value){
        // When either argument is null, both are returned unchanged, with no lower() wrapping.
        if(value != null && columnName != null) {
            // The value is stripped of accents and lowercased here, so only the column side needs
            // rewriting.
            String newValue = getUnaccentedStringForSqlite(value).toLowerCase();
            HashMap<String, String> replaceHM = new HashMap<String, String>();
            // For each plain letter in the value that has accented forms, collects every one of
            // those forms mapped back to that letter. The arrays share no entries, so if the first
            // form is already present, the whole array was added earlier and the break skips it.
            for (int i = 0; i < newValue.length(); i++) {
                String c = String.valueOf(newValue.charAt(i));
                String[] accentedArray = UNACCENTED_TO_ACCENTED_ARRAY.get(c);
                if (accentedArray != null) {
                    for (String accentedString : accentedArray) {
                        if (replaceHM.containsKey(accentedString)) {
                            break;
                        } else {
                            replaceHM.put(accentedString, c);
                        }
                    }
                }
            }

            // Each collected pair wraps the column in one more replace() call. The nesting follows
            // HashMap iteration order, which leaves the result unchanged because every replacement
            // outputs a plain letter that no other replacement targets. Example: "Crème" gives the
            // value "creme". The c adds ç and the e adds its seven forms, so the column becomes
            // eight nested replace() calls inside lower(), compared against "creme".
            String newColumnName = columnName;
            if(replaceHM.size() > 0) {
                Iterator<Map.Entry<String, String>> it = replaceHM.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> pairs = it.next();
                    newColumnName = "replace(" + newColumnName + ", '" + pairs.getKey() + "', '" + pairs.getValue() + "')";
                }
            }
            return Pair.create("lower(" + newColumnName + ")", newValue);
        } else {
            return Pair.create(columnName, value);
        }
    }

    /**
     * Builds a WHERE fragment on column sPhonetic from the phonetic codes of request. The first
     * condition ANDs every code longer than one character, or whose matching word is longer than
     * two. The second ORs only the codes longer than one character. nMinimumLength 1 keeps only
     * the first condition, 2 keeps only the second, and any other value keeps both.
     */
    public static String getPhoneticCondition(String request, String sPhonetic, int nMinimumLength){

        ArrayList<String> listPhonetic = Tools.getListPhoneticWordsPattern(request);
        ArrayList<String> listWords = Tools.getListWordsPattern(request);
        String sPhoneticCondition = "";
        String sPhoneticCondition1 = "";
        String sPhoneticCondition2 = "";

        // With several words, drop the phonetic codes listed in the resources
        if(listPhonetic.size() > 1) {
            CharSequence[] aPhonetics = G.app.context.getResources().getTextArray(R.array.phonetics_to_remove);
            for(CharSequence element : aPhonetics) {
                if (listPhonetic.contains(element)) {
                    listPhonetic.remove(element);
                }
            }
        }
        for(int i=0; i< listPhonetic.size();i++){
            String phonetic = listPhonetic.get(i);
            String word = "";
            // Words are paired with codes by position only when there are at least as many words
            // as codes. Otherwise word stays empty and only the code's length counts.
            if(listWords.size() >= listPhonetic.size()){
                word = listWords.get(i);
            }
            if(phonetic.length() > 1 || word.length() > 2){

                if(sPhoneticCondition1.length() > 0){
                    sPhoneticCondition1 += " AND ";
                }
                // The pattern '% CODE%' needs a space right before the code, so it matches only
                // where the code follows a space in the stored value.
                sPhoneticCondition1 += sPhonetic + " like '% " + quoteSqliteLiteral(phonetic)  + "%' ";

                if(phonetic.length() > 1){
                    if(sPhoneticCondition2.length() > 0){
                        sPhoneticCondition2 += " OR ";
                    }
                    sPhoneticCondition2 += sPhonetic + " like '% " + quoteSqliteLiteral(phonetic)  + "%' ";
                }
            }
        }

        switch(nMinimumLength){
            case 1:
                sPhoneticCondition2 = "";
                break;
            case 2:
                sPhoneticCondition1 = "";
                break;
        }

        // With several codes the result is "(first) OR (second)", or whichever part is non-empty.
        // With one code the first condition is preferred and the second is the fallback. Example:
        // codes KRM and A with words creme and a, neither code removed, and nMinimumLength 0. Only
        // KRM qualifies, giving "(ph like '% KRM%' ) OR (ph like '% KRM%' )".
        if(listPhonetic.size() > 1){

            if(sPhoneticCondition1.length() > 0){
                sPhoneticCondition = "(" + sPhoneticCondition1 + ")";
            }

            if(sPhoneticCondition2.length() > 0){

                if(sPhoneticCondition1.length() > 0){
                    sPhoneticCondition += " OR " + "(" + sPhoneticCondition2 + ")";

                }else{
                    sPhoneticCondition = "(" + sPhoneticCondition2 + ")";
                }
            }
        }else{
            if(sPhoneticCondition1.length() > 0){
                sPhoneticCondition = "(" + sPhoneticCondition1 + ")";
            }else if(sPhoneticCondition2.length() > 0){
                sPhoneticCondition = "(" + sPhoneticCondition2 + ")";
            }
        }

        // This fallback applies when no code qualified, or when nMinimumLength cleared the only
        // non-empty part. The first code is then used alone, whatever its length. With no codes at
        // all the result is an empty string.
        if(sPhoneticCondition1.length() == 0 && sPhoneticCondition2.length() == 0){

            if(listPhonetic.size() > 0){
                sPhoneticCondition = sPhonetic + " like '% " + quoteSqliteLiteral(listPhonetic.get(0)) + "%' ";
            }else{
                sPhoneticCondition = "";
            }
        }

        return sPhoneticCondition;
    }

    /**
     * Doubles each single quote so that the code stays inside the SQL string literal; null becomes
     * an empty string.
     */
    private static String quoteSqliteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }
}
