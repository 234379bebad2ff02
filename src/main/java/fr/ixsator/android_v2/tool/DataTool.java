package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * État de la connexion de données de l'appareil.
 */
public class DataTool {

	/**
	 * @return true si un réseau (wifi, mobile ou autre) est actif et connecté
	 */
	public static boolean checkDataConnectionState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * @return true si le réseau actif est un réseau mobile connecté
	 */
	public static boolean checkMobileConnectionState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * @return true si le réseau actif est un wifi connecté
	 */
	public static boolean checkWifiConnectionState(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm != null ? cm.getActiveNetworkInfo() : null;
	}
}
