/*
 * Holds at most one balloon-capable marker for a legacy Google Maps view and routes taps on its
 * balloon back to the hosting activity. setOverlay stores the single item and repopulates, after
 * which size and createItem report and return that one item to the base overlay. Balloon creation
 * builds a CustomBalloonOverlayView using the background resource and close listener stored here.
 * Opening a balloon first hides balloons on the map's other overlays and then notifies the open
 * listener. The type given at construction selects which activity class receives taps on stop
 * items.
 */
package fr.ixsator.android_v2.maptool;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import fr.ixsator.android_v2.map.MapJourneyActivity;
import fr.ixsator.android_v2.map.MapLineStopActivity;
import fr.ixsator.android_v2.map.MapProximityActivity;
import fr.ixsator.android_v2.map.MapRoadTrafficActivity;

public class CustomItemizedOverlay<Item extends OverlayItem> extends BalloonItemizedOverlay<CustomOverlayItem> {
	private Activity actParent;
	private CustomOverlayItem mOverlay;
	/**
	 * Selects the activity cast in onBalloonTap: 0 proximity, 1 line stop, 2 road traffic, 3
	 * journey; -1 or any other value leaves taps without a dialog.
	 */
	private int mapActivityType =-1;

	private boolean fromLongTouch = false;
	
	public CustomItemizedOverlay(Drawable defaultMarker, MapView mapView, Activity act,int type,int position) {
		// The marker bounds are set before the base constructor receives the drawable, so the
		// anchoring choice is fixed at construction.
		super(boundFunction(defaultMarker,position), mapView);
		actParent = act;
		mapActivityType = type;
		mOverlay = null;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Always passes false for shadow, so the marker is drawn without a shadow layer.
		super.draw(canvas, mapView, false);
	}

	public void setOverlay(CustomOverlayItem overlay) {
		mOverlay = overlay;
		// populate makes the base overlay query size() and createItem() again; without it the new
		// item would not appear on the map.
		this.populate();
	}

	@Override
	protected CustomOverlayItem createItem(int i) {
		// The index is ignored because at most one item exists.
		return mOverlay;
	}

	@Override
	public int size() {
		// Returns 0 when no item is set, so an empty overlay draws nothing.
		return (mOverlay!=null) ? 1 : 0;
	}

	public CustomOverlayItem getItem() {
		return mOverlay;
	}

	/**
	 * Bounds the marker centered on its point when position is 1,
	 * otherwise centered above it.
	 */
	private static Drawable boundFunction(Drawable drawable,int position) {
        if(position == 1){
            return boundCenterSpecific(drawable);
        }else{
            return boundCenterBottom(drawable);
        }
	}

	/**
	 * Example: a 40x30 drawable gets bounds (-20,-15,20,15), centering the image on its point; odd
	 * sizes round toward zero.
	 */
	public static Drawable boundCenterSpecific(Drawable drawable) {
		drawable.setBounds(-drawable.getIntrinsicWidth()/2,
						   -drawable.getIntrinsicHeight()/2,
						    drawable.getIntrinsicWidth()/2,
						    drawable.getIntrinsicHeight()/2);
		return drawable;
	}
	

	///////////////////////////////////////////////
	// Handling of click on balloon
	///////////////////////////////////////////////

	@Override
	protected boolean onBalloonTap(int index, CustomOverlayItem item) {
		// Only stop items open a dialog; other taps are still consumed because true is returned.
		if(item.getIsStop()){
			switch (mapActivityType) {
				case 0:
					((MapProximityActivity)actParent).launchDialog(index, item);
					break;
				case 1:
					((MapLineStopActivity)actParent).launchDialog(index, item);
					break;
               	case 2:
               		((MapRoadTrafficActivity)actParent).launchDialog(index, item);
                    break;
               	case 3:
                    ((MapJourneyActivity)actParent).launchDialog(index, item);
					break;
				default:
					break;
			}
		}
		return true;
	}

	@Override
	protected BalloonOverlayView<CustomOverlayItem> createBalloonOverlayView() {
		CustomBalloonOverlayView cbov = new CustomBalloonOverlayView(actParent,getMapView().getContext(), getBalloonBottomOffset());
		// Values at or below 0, including the default -1, keep the view's own background.
		if(customBalloonBackgroundResId>0)
			cbov.setBallonBackgroundResource(customBalloonBackgroundResId);
		if(balloonOverlayViewCloseListener!=null)
			cbov.setOnBalloonOverlayViewCloseListener(balloonOverlayViewCloseListener);
		
		return cbov;
	}
	
	protected OnBalloonOverlayViewCloseListener balloonOverlayViewCloseListener;
	public interface OnBalloonOverlayViewCloseListener{
		void onClose(View v);
	}
	
	protected OnBalloonOpenListener balloonOpenListener;
	public interface OnBalloonOpenListener{
		void onOpen(CustomItemizedOverlay<CustomOverlayItem> overlay);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean createAndDisplayBalloonOverlay() {
		boolean isRecycled = super.createAndDisplayBalloonOverlay();
		if(balloonOpenListener!=null){
			// The raw-type double cast lets this generic instance be passed as the listener's
			// fixed parameter type.
			balloonOpenListener.onOpen((CustomItemizedOverlay<CustomOverlayItem>) (CustomItemizedOverlay) this);
		}
		return isRecycled;
	}

	@Override
	public void openBalloon(int index) { // Hide old balloon before opening a new one
		// Hiding balloons on the map's other overlays first keeps at most one of them open
		// alongside the new one.
		hideOtherBalloons(getMapView().getOverlays());
		super.openBalloon(index);
	}
	
	private int customBalloonBackgroundResId=-1;
	public void setBallonBackgroundResource(int resId){
		customBalloonBackgroundResId = resId;
	}

	public boolean isFromLongTouch() {
		return fromLongTouch;
	}
	public void setFromLongTouch(boolean fromLongTouch) {
		this.fromLongTouch = fromLongTouch;
		// Copies the flag onto the current item, so an item must have been set with setOverlay
		// first.
		mOverlay.setFromLongTouch(fromLongTouch);
	}

	public void setOnBalloonOverlayViewCloseListener(OnBalloonOverlayViewCloseListener listener) {
		balloonOverlayViewCloseListener = listener;
	}

	public void setOnBalloonOpenListener(OnBalloonOpenListener listener) {
		balloonOpenListener = listener;
	}
}
