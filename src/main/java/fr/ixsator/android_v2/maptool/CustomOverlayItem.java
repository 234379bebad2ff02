/*
 * Adapts a MarkerItem to a legacy map OverlayItem, taking position, title and description from it,
 * and adds a stop flag, extra balloon actions, a long-touch flag and an arrow flag. Image and
 * object id are read from and written through to the wrapped MarkerItem, so changes are shared
 * with every other holder of that same item.
 */
package fr.ixsator.android_v2.maptool;

import com.google.android.maps.OverlayItem;

import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.tool.Tools;

public class CustomOverlayItem extends OverlayItem {
	protected MarkerItem mItem;
	protected boolean bIsStop;
	
	public CustomOverlayItem(MarkerItem item, boolean isStop) {
		// The item must be non-null, since its point, title and description are read before
		// anything is stored.
		super(Tools.geoPointFromLatLng(item.geoPoint), item.title, item.description);
		mItem = item;
		bIsStop = isStop;
	}

	public boolean getIsStop() {
		return bIsStop;
	}
	public void setIsStop(boolean isStop) {
		this.bIsStop = isStop;
	}

	public int getObjectId() {
		return mItem.getObjectId();
	}
	
	public int getImage(){
		return mItem.image;
	}
	
	public void setImage(int image){
		mItem.image = image;
	}
	
	public MarkerItem getMarkerItem() {
		return mItem;
	}

	private BalloonAction[] mActions;
	
	public void setExtraActions(BalloonAction[] actions) {
		mActions = actions;
	}

	public BalloonAction[] getExtraActions() {
		return mActions;
	}
	
	public boolean hasExtraActions() {
		// A null array and an empty array both mean no extra actions.
		return mActions!=null && mActions.length > 0;
	}
	private boolean fromLongTouch = false;
	public boolean isFromLongTouch() {
		return fromLongTouch;
	}
	public void setFromLongTouch(boolean fromLongTouch) {
		this.fromLongTouch = fromLongTouch;
	}

	private boolean showArrow = false;
	public boolean isShowArrow() {
		return showArrow;
	}
	public void setShowArrow(boolean showArrow) {
		this.showArrow = showArrow;
	}
}
