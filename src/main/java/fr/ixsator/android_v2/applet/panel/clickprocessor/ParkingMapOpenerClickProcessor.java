/*
 * Handles clicks on parking applets by opening the parking and bike map on the parking id. It
 * picks the park and ride flag or the plain parking flag from that id.
 */
package fr.ixsator.android_v2.applet.panel.clickprocessor;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.applet.data.parking.ParkingApplet;
import fr.ixsator.android_v2.map.ParkingBikeMapActivity;
import fr.ixsator.android_v2.object.oParking;

public class ParkingMapOpenerClickProcessor extends ParkingBikeMapOpenerBaseClickProcessor<ParkingApplet>
{
	public ParkingMapOpenerClickProcessor() {
		super(ParkingApplet.class);
	}

	@Override
	protected void onClickedApplet(Context context, ParkingApplet parkingApplet) {
		final String parkingNumber = String.valueOf(parkingApplet.getSignature().getParkingId());
		final String parkAndRideCategoryId = String.valueOf(context.getResources().getInteger(R.integer.category_place_parkandride));

		// This is a decimal prefix test: if the park and ride category integer were 7, parking ids
		// 7, 70 and 712 would match, but 17 would not.
		final boolean isLinkingPark = parkingNumber.startsWith(parkAndRideCategoryId);
		final int selectedItemId = parkingApplet.getSignature().getParkingId();
		final ParkingBikeMapActivity.Flags flag = isLinkingPark ? ParkingBikeMapActivity.Flags.PARK_AND_RIDE : ParkingBikeMapActivity.Flags.PARKING;

		super.openMap(context, oParking.class, selectedItemId, flag);
	}
}
