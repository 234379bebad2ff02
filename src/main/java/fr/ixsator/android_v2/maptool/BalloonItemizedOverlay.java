package fr.ixsator.android_v2.maptool;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import fr.ixsator.android_v2.R;

import java.util.List;

/**
 * Overlay that shows a single reusable balloon view above the focused item and hides other
 * overlays' balloons.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private MapView mapView;
	private BalloonOverlayView<Item> balloonView;
	private View clickRegion;
	private int viewOffsetX;
	private int viewOffsetY;
	final MapController mc;
	private int currentFocussedIndex;
	private Item currentFocussedItem;

	/**
	 * Create a new BalloonItemizedOverlay
	 * 
	 * @param defaultMarker
	 * @param mapView
	 *            - - the MapView associated with this overlay
	 */
	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		this.mapView = mapView;
		viewOffsetX = 0;
		viewOffsetY = 0;
		mc = mapView.getController();
	}

	/**
	 * Set the horizontal distance between the marker and the bottom left
	 * corner of the balloon overlay.
	 * 
	 * @param pixels
	 *            - padding in pixels, may be negative values
	 */
	public void setBalloonBottomOffsetX(int pixels) {
		viewOffsetX = pixels;
	}

	/**
	 * Get the horizontal distance between the marker and the bottom left corner
	 * of the balloon overlay
	 * 
	 * @return - pixels
	 */
	public int getBalloonBottomOffset() {
		return viewOffsetX;
	}

	/**
	 * Set the vertical distance between the marker and the bottom left corner
	 * of the balloon overlay.
	 * 
	 * @param pixels
	 *            - padding in pixels, may be negative values
	 */
	public void setBalloonBottomOffsetY(int pixels) {
		viewOffsetY = pixels;
	}

	/**
	 * Get the vertical distance between the marker and the bottom left corner
	 * of the balloon overlay
	 * 
	 * @return - pixels
	 */
	public int getBalloonBottomOffsetY() {
		return viewOffsetY;
	}

	/**
	 * Override this method to handle a "tap" on a balloon. By default, does
	 * nothing and returns false.
	 * 
	 * @param index
	 *            - index of the item for which the balloon is tapped
	 * @return true if you handled the tap, otherwise false
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/**
	 * When the item is tapped, it becomes the focussed item, its balloon is
	 * displayed and the map is animated to its position. Always returns true.
	 */
	
	@Override
	protected final boolean onTap(int index) {
		// Index and item are both kept so a later balloon tap can report them to onBalloonTap.
		currentFocussedIndex = index;
		currentFocussedItem = createItem(index);
		createAndDisplayBalloonOverlay();
		
		// Unlike openBalloon, a tap also pans the map to the item.
		mc.animateTo(currentFocussedItem.getPoint());

		return true;
	}
	
	/**
	 * Shows the balloon for an item without moving the map.
	 */
	protected void openBalloon(int index) {
		currentFocussedIndex = index;
		currentFocussedItem = createItem(index);
		
		createAndDisplayBalloonOverlay();
	}

	/**
	 * Override this method to use a custom BalloonOverlayView.
	 * 
	 * @return A BalloonOverlayView or one of its subclasses.
	 */
	protected BalloonOverlayView<Item> createBalloonOverlayView() {
		return new BalloonOverlayView<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	/**
	 * Return the currently displayed MapView
	 */
	protected MapView getMapView() {
		return mapView;
	}

	/**
	 * Hides the balloon view of this overlay, if it exists.
	 */
	public void hideBalloon() {
		if (balloonView != null) {
			balloonView.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides the balloon view for any other BalloonItemizedOverlay instances
	 * that might be present on the MapView
	 * 
	 * @param overlays
	 *            - list of Overlay instances to increase performance if already
	 *            known
	 */
	protected void hideOtherBalloons(List<Overlay> overlays) {

		for (Overlay overlay : overlays) {
			if (overlay instanceof BalloonItemizedOverlay<?> && overlay != this) {
				((BalloonItemizedOverlay<?>) overlay).hideBalloon();
			}
		}

	}

	private View.OnTouchListener createBalloonTouchListener() {
		return new View.OnTouchListener() {
			float startX;
			float startY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed state is drawn on the sibling main layout, not on the touched inner
				// region.
				View l = ((View) v.getParent()).findViewById(R.id.custom_balloon_main_layout);
				Drawable d = l.getBackground();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int[] states = { android.R.attr.state_pressed };
					if (d.setState(states)) {
						d.invalidateSelf();
					}
					startX = event.getX();
					startY = event.getY();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					int newStates[] = {};
					if (d.setState(newStates)) {
						d.invalidateSelf();
					}
					// call overridden method
					if (Math.abs(startX - event.getX()) < 40 && Math.abs(startY - event.getY()) < 40) {
						onBalloonTap(currentFocussedIndex, currentFocussedItem);
					}
					return true;
				} else
					return false;
			}
		};
	}

	public Item getFocus() {
		return currentFocussedItem;
	}

	@Override
	public void setFocus(Item item) {
		currentFocussedItem = item;
		for (int i = 0; i < size(); i++) {
			if (createItem(i) == item) {
				currentFocussedIndex = i;
				break;
			}
		}
		if (currentFocussedItem == null) {
			hideBalloon();
		} else {
			createAndDisplayBalloonOverlay();
		}
	}

	/**
	 * Creates the balloon view on first use and reuses it afterwards; returns true when reused.
	 */
	protected boolean createAndDisplayBalloonOverlay() {
		boolean isRecycled;
		if (balloonView == null) {
			balloonView = createBalloonOverlayView();
			clickRegion = balloonView.findViewById(R.id.custom_balloon_inner_layout);
			clickRegion.setOnTouchListener(createBalloonTouchListener());
			isRecycled = false;
		} else {
			isRecycled = true;
		}

		// Hidden while data and position are updated, then shown again.
		balloonView.setVisibility(View.GONE);

		List<Overlay> mapOverlays = mapView.getOverlays();
		// With a single overlay there can be no other balloon to hide.
		if (mapOverlays.size() > 1) {
			hideOtherBalloons(mapOverlays);
		}

		if (currentFocussedItem != null)
			balloonView.setData(currentFocussedItem);

		// currentFocussedItem must not be null here despite the check above, or getPoint throws.
		GeoPoint point = currentFocussedItem.getPoint();

		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, point, viewOffsetX, viewOffsetY,
				MapView.LayoutParams.BOTTOM_CENTER);

		// MODE_MAP anchors the balloon to the geographic point so it moves with the map.
		params.mode = MapView.LayoutParams.MODE_MAP;

		balloonView.setVisibility(View.VISIBLE);

		// A reused view is already a child of the map, so only its layout is updated; adding it
		// again would fail.
		if (isRecycled) {
			balloonView.setLayoutParams(params);
		} else {
			mapView.addView(balloonView, params);
		}

		return isRecycled;
	}

}
