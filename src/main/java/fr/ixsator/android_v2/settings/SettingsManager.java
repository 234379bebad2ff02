/*
 * Static wrapper over the application's default SharedPreferences. Every call resolves the
 * preferences from the application context, and writes go through commit, so they are on disk when
 * the call returns. Reads fall back to false, 0 or an empty string. getSignature turns the whole
 * preference map into one int.
 */
package fr.ixsator.android_v2.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;
import java.util.TreeMap;

/**
 * Lecture et ecriture des reglages de l'utilisateur (preferences partagees par defaut de
 * l'application).
 */
public class SettingsManager {

	private static SharedPreferences getPreferences(Context context) {
		// Using the application context means any Activity or Service passed in reaches the same
		// preference file.
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static boolean contains(Context context, String key) {
		return getPreferences(context).contains(key);
	}

	//
	// Boolean
	//
	public static void saveBoolean(Context context, String key, boolean value) {
		// commit writes synchronously on the calling thread, and its boolean result is ignored
		// here.
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * @return la valeur sauvee, false si la cle n'existe pas
	 */
	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	//
	// Int
	//
	public static void saveInt(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * @return la valeur sauvee, 0 si la cle n'existe pas
	 */
	public static int getInt(Context context, String key) {
		return getInt(context, key, 0);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return getPreferences(context).getInt(key, defaultValue);
	}

	//
	// String
	//
	public static void saveString(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * @return la valeur sauvee, une chaine vide si la cle n'existe pas
	 */
	public static String getString(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	//
	// Signature
	//
	/**
	 * Empreinte de tous les reglages : elle change des qu'un reglage change, ce qui permet de savoir
	 * au retour de l'ecran des reglages s'il faut relancer une recherche.
	 */
	public static int getSignature(Context context) {
		// Sorted by key so the same settings always give the same value.
		Map<String, ?> all = new TreeMap<String, Object>(getPreferences(context).getAll());
		// The text of the sorted map is hashed. For example, {a=1, b=true} gives the same hash
		// every time, and changing b changes the text and so almost surely the hash. Different
		// settings can still collide.
		return all.toString().hashCode();
	}
}
