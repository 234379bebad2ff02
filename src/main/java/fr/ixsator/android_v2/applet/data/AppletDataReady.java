/*
 * Two-method callback: applet data ready, or ready without hours.
 */
package fr.ixsator.android_v2.applet.data;

public interface AppletDataReady 
{
	void onAllDataAppletsReady();
	void onAllDataAppletWithoutHours();

}
