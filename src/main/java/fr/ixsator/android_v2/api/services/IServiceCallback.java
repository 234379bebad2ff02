/*
 * The three methods match LocationListener's provider callbacks: a provider name and, for status
 * changes, its status code and extras.
 */
package fr.ixsator.android_v2.api.services;

import android.os.Bundle;

/**
 * Écran enregistré auprès des services (G.addServiceCallBack) pour recevoir leurs événements.
 */
public interface IServiceCallback {

	void onProviderDisabled(String provider);

	void onProviderEnabled(String provider);

	void onStatusChanged(String provider, int status, Bundle extras);
}
