/* Stand-in for the Google Maps add-on for Android, API v1 (com.google.android.maps, not available here): a view keeping a center, a zoom level and overlays; it draws the overlays and no map. */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the center, the zoom level (1 to 21) and the overlays the app gives it. Geographic points
 * are placed on screen with a Web Mercator projection of 256-pixel tiles. The overlays are drawn
 * over an empty background; child views with MODE_MAP layout parameters are placed at their
 * point. Dragging moves the center; a tap is offered to the overlays, last one first.
 */
public class MapView extends ViewGroup {

	private static final int	MIN_ZOOM	= 1;
	/**
	 * The top level is fixed at 21 here, unlike the Maps add-on, where MapView.getMaxZoomLevel
	 * depends on the map mode and on the place shown.
	 */
	private static final int	MAX_ZOOM	= 21;
	private static final double	EARTH_CIRCUMFERENCE_M	= 40075016.686;

	private final List<Overlay>		overlays	= new ArrayList<Overlay>();
	private final MapController		controller	= new MapController(this);
	private final Projection		projection	= new MercatorProjection();
	private GeoPoint				center		= new GeoPoint(0, 0);
	private int						zoom		= MIN_ZOOM;

	private boolean					builtInZoomControls;
	private final int				touchSlop;
	private float					downX, downY, lastX, lastY;
	private boolean					dragging;

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
		setClickable(true);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MapView(Context context, String apiKey) {
		// The API key is ignored here, unlike the Maps add-on, where the view needs it to load map
		// tiles.
		this(context, (AttributeSet) null, 0);
	}

	public MapController getController() {
		return controller;
	}

	public Projection getProjection() {
		return projection;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Kept only: this map shows no controls. */
	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			requestLayout();
			invalidate();
		}
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		requestLayout();
		invalidate();
		return zoom;
	}

	/** The greatest zoom level at which the spans, around the center, fit in the view. */
	int zoomForSpan(int latSpanE6, int lonSpanE6) {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		int lat = center.getLatitudeE6();
		double spanX = Math.abs(lonSpanE6) / 1e6 / 360.0;
		double spanY = Math.abs(worldY(lat + Math.abs(latSpanE6) / 2) - worldY(lat - Math.abs(latSpanE6) / 2));
		for (int level = MAX_ZOOM; level > MIN_ZOOM; level--) {
			double size = 256.0 * Math.pow(2, level);
			if (spanX * size <= width && spanY * size <= height) {
				return level;
			}
		}
		return MIN_ZOOM;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Overlays only get taps here, through onTap, and never see the raw events, unlike the
		// Maps add-on, which first hands each touch event to Overlay.onTouchEvent. There is also
		// no pinch zoom here: only one-finger drags move the map.
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = lastY = ev.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!dragging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
					dragging = true;
				}
				if (dragging) {
					// The content follows the finger: the center moves the other way.
					int cx = (int) (getWidth() / 2f - (ev.getX() - lastX));
					int cy = (int) (getHeight() / 2f - (ev.getY() - lastY));
					setCenter(projection.fromPixels(cx, cy));
					lastX = ev.getX();
					lastY = ev.getY();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					GeoPoint tapped = projection.fromPixels((int) ev.getX(), (int) ev.getY());
					for (int i = overlays.size() - 1; i >= 0; i--) {
						if (overlays.get(i).onTap(tapped, this)) {
							break;
						}
					}
					performClick();
				}
				dragging = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				return true;
			default:
				return super.onTouchEvent(ev);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point point = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int x = lp.x;
			int y = lp.y;
			if (lp.mode == LayoutParams.MODE_MAP && lp.point != null) {
				projection.toPixels(lp.point, point);
				x += point.x;
				y += point.y;
			}
			int horizontal = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vertical = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			if (horizontal == Gravity.CENTER_HORIZONTAL) {
				x -= width / 2;
			}
			else if (horizontal == Gravity.RIGHT) {
				x -= width;
			}
			if (vertical == Gravity.CENTER_VERTICAL) {
				y -= height / 2;
			}
			else if (vertical == Gravity.BOTTOM) {
				y -= height;
			}
			child.layout(x, y, x + width, y + height);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	/** Size of the whole world, in pixels, at the current zoom. */
	private double worldSize() {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(int longitudeE6) {
		return (longitudeE6 / 1e6 + 180.0) / 360.0;
	}

	private static double worldY(int latitudeE6) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latitudeE6 / 1e6));
		double sin = Math.sin(Math.toRadians(lat));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Web Mercator from the current center and zoom. */
	private final class MercatorProjection implements Projection {

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			double size = worldSize();
			out.x = (int) Math.round((worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6())) * size + getWidth() / 2.0);
			out.y = (int) Math.round((worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6())) * size + getHeight() / 2.0);
			return out;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double size = worldSize();
			double wx = worldX(center.getLongitudeE6()) + (x - getWidth() / 2.0) / size;
			double wy = worldY(center.getLatitudeE6()) + (y - getHeight() / 2.0) / size;
			double lon = wx * 360.0 - 180.0;
			lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
			return new GeoPoint((int) Math.round(lat * 1e6), (int) Math.round(lon * 1e6));
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			return (float) (meters / EARTH_CIRCUMFERENCE_M * worldSize());
		}
	}

	/** Places a child view at a pixel position, or at a geographic point (MODE_MAP). */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int	MODE_MAP		= 0;
		public static final int	MODE_VIEW		= 1;
		public static final int	BOTTOM_CENTER	= Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public int		mode;
		public GeoPoint	point;
		public int		x;
		public int		y;
		public int		alignment;

		/** At the point, moved by (x, y) pixels, aligned there as given (a Gravity value). */
		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_MAP;
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.mode = MODE_VIEW;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.mode = MODE_VIEW;
			this.alignment = Gravity.TOP | Gravity.LEFT;
		}
	}
}
