/* Stand-in for the Google Maps add-on for Android, API v1 (com.google.android.maps, not available here): an overlay of items drawn with a marker drawable. */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses give their items through size() and createItem(i), then call populate(). Each item
 * is drawn with the default marker, whose bounds are taken relative to the item's point (see
 * boundCenterBottom). A tap inside an item's marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable		defaultMarker;
	private final List<Item>	items	= new ArrayList<Item>();
	private Item				focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from size() and createItem(i). */
	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	/** Sets the marker's bounds so that the point is at the middle of its bottom edge. */
	protected static Drawable boundCenterBottom(Drawable drawable) {
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		drawable.setBounds(-width / 2, -height, width - width / 2, 0);
		return drawable;
	}

	/** Called with the index of the tapped item; returns whether the tap was used. */
	protected boolean onTap(int index) {
		return false;
	}

	public void setFocus(Item item) {
		focus = item;
	}

	public Item getFocus() {
		return focus;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The shadow pass draws nothing here, unlike the Maps add-on, whose ItemizedOverlay also
		// draws a shadow of each marker on that pass.
		if (shadow || defaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (Item item : items) {
			if (item == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), point);
			canvas.save();
			canvas.translate(point.x, point.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (defaultMarker == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point point = new Point();
		Rect bounds = defaultMarker.getBounds();
		// The item drawn last is on top: it gets the tap first.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item == null || item.getPoint() == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), point);
			if (bounds.contains(tap.x - point.x, tap.y - point.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
