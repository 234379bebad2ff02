/*
 * Contract for stops: names, logical id, physical flag, and city by id or object.
 */
package fr.ixsator.android_v2.object;

import java.io.Serializable;

public interface oBaseStop extends Serializable
{
	String getName();
	String getLogicalName();
	int getLogicalId();
	boolean isPhysical();
	int getCityId();
	oCity getCity();
}
