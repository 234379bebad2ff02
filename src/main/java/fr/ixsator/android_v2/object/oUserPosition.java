/*
 * Represents the device's current position as a trip point. Its coordinates come from the app's
 * last known position at each call, while id, type, city, distance and icons are fixed values and
 * every setter does nothing.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;

public class oUserPosition implements ITripPoint {

	@Override
	public int getId() {
		return -1;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public int getIcon() {
		return R.drawable.icon_map;
	}

	@Override
	public int getRawIcon() {
		return getIcon();
	}

	@Override
	public int getMapIcon() {
		return getIcon();
	}

	@Override
	public int getRawMapIcon() {
		return getIcon();
	}

	@Override
	public int getStreetNumber() {
		return 0;
	}

	@Override
	public oCity getCity() {
		return null;
	}

	@Override
	public String getDisplayName() {
		return G.app.context.getString(R.string.user_position);
	}

	@Override
	public void setDisplayName(String name) {
	}

	/**
	 * Reads G.app.getLastPosition() afresh on each call and returns null when no position is
	 * known. Latitude and longitude can therefore come from different fixes if the position
	 * changes between the two calls.
	 */
	@Override
	public String getLatitude() {
		oPosition p = G.app.getLastPosition();
		return p != null ? Double.toString(p.getLatitude()) : null;
	}

	@Override
	public String getLongitude() {
		oPosition p = G.app.getLastPosition();
		return p != null ? Double.toString(p.getLongitude()) : null;
	}

	@Override
	public boolean isFavorite() {
		return false;
	}

	@Override
	public int getDistance() {
		return 0;
	}

	@Override
	public void setDistance(int distance) {
	}

	@Override
	public void setLatitude(String latitude) {
	}

	@Override
	public void setLongitude(String longitude) {
	}

	@Override
	public int getCityId() {
		return -1;
	}

}
