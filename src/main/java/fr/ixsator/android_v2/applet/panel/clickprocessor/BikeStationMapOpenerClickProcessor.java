/*
 * Handles clicks on bike station applets by opening the parking and bike map with the signature's
 * station id selected and the BIKESTATION flag; oBikeStation only feeds the log message.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.applet.data.bikestation.BikeStationApplet;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oBikeStation;

public class BikeStationMapOpenerClickProcessor extends ParkingBikeMapOpenerBaseClickProcessor<BikeStationApplet>
{
	public BikeStationMapOpenerClickProcessor() {
		super(BikeStationApplet.class);
	}

	@Override
	protected void onClickedApplet(Context context, BikeStationApplet bikeStationApplet) {
		super.openMap(context, oBikeStation.class, bikeStationApplet.getSignature().getBikeStationId(), ParkingBikeMapActivity.Flags.BIKESTATION);
	}
}
