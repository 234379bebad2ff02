/* Stand-in for the Google Maps add-on for Android, API v1 (com.google.android.maps, not available here): a titled point shown by an ItemizedOverlay. */
package com.google.android.maps;

public class OverlayItem {

	protected final GeoPoint	mPoint;
	protected final String		mTitle;
	protected final String		mSnippet;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
		mTitle = title;
		mSnippet = snippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSnippet() {
		return mSnippet;
	}
}
