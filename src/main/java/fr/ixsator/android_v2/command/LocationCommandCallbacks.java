/*
 * Receives the outcome of a location-services check: success or failure.
 */
package fr.ixsator.android_v2.command;

public interface LocationCommandCallbacks {
	
	public void onConnectionSucceeded();
	public void onConnectionFailed();
}
