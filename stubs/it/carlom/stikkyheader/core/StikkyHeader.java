/* Stand-in for the StikkyHeader library (it.carlom.stikkyheader, not available here): a header view kept over a scrolling view. */
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A header view laid over the top of a scrolling view. The scrolling view gets an empty space of
 * the header's height at its top; as the content scrolls the header moves up with it, until only
 * minHeightHeader pixels of it remain visible.
 */
public abstract class StikkyHeader {

	protected final View	header;
	protected int			minHeightHeader;
	protected int			heightHeader;

	protected StikkyHeader(View header, int minHeightHeader) {
		this.header = header;
		this.minHeightHeader = minHeightHeader;
	}

	/** Follows the header's height, which is known only once it has been laid out. */
	protected void measureHeaderHeight() {
		updateHeaderHeight();
		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				updateHeaderHeight();
			}
		});
	}

	private void updateHeaderHeight() {
		int height = header.getHeight();
		if (height > 0 && height != heightHeader) {
			heightHeader = height;
			setHeightHeader(height);
		}
	}

	/** Gives the scrolling view an empty space of the header's height at its top. */
	protected abstract void setHeightHeader(int heightHeader);

	/** Moves the header up by the distance the content has scrolled, keeping minHeightHeader visible. */
	protected void onScrolled(int scrolledY) {
		int maxTranslation = Math.max(0, heightHeader - minHeightHeader);
		int translation = Math.max(0, Math.min(scrolledY, maxTranslation));
		header.setTranslationY(-translation);
	}
}
