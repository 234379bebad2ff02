/*
 * Wraps a Google Maps Android marker together with the MarkerItem it shows, whether it came from a
 * long touch, optional extra balloon actions, a balloon background resource and an arrow flag. It
 * only stores and returns these values; when no item is attached, type and image fall back to
 * ProximityFamily.NONE and -1.
 */
package fr.ixsator.android_v2.maptool;

import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;

public class CustomMarker {
	private final Marker markerObject;
	private final boolean isFromLongTouch;
	private BalloonAction[] actions;
	private MarkerItem item;
	private boolean showArrow = false;


	public CustomMarker(Marker markerObject, boolean isFromLongTouch, MarkerItem item) {
		this.markerObject = markerObject;
		this.isFromLongTouch = isFromLongTouch;
		this.item = item;
	}

	/**
	 * Same as the three-argument constructor but also attaches the extra actions; the given array
	 * reference is kept as is.
	 */
	public CustomMarker(Marker markerObject, boolean isFromLongTouch, MarkerItem item, BalloonAction[] actions) {
		this.markerObject = markerObject;
		this.isFromLongTouch = isFromLongTouch;
		this.item = item;
		this.actions = actions;
	}

	public Marker getMarkerObject() { return markerObject; }
	public boolean isFromLongTouch() { return isFromLongTouch; }

	public ProximityFamily getType() { return item!=null ? item.getType() : ProximityFamily.NONE; }
	public int getObjectid() { return item.getObjectId(); }

	/**
	 * -1 means no custom balloon background has been set.
	 */
	private int customBalloonBackgroundResId=-1;
	public void setBallonBackgroundResource(int resId){
		customBalloonBackgroundResId = resId;
	}
	public int getBalloonBackgroundResId(){
		return customBalloonBackgroundResId;
	}
	public boolean hasExtraActions() {
		// A null array and an empty array both count as having no extra actions.
		return actions!=null && actions.length > 0;
	}
	public BalloonAction[] getExtraActions() {
		return actions;
	}
	public void setExtraActions(BalloonAction[] actions) {
		this.actions = actions;
	}

	public int getImage(){
		return (item!=null) ? item.image : -1;
	}

	public boolean isShowArrow() {
		return showArrow;
	}
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}

	public MarkerItem getMarkerItem() {
		return item;
	}
}
