/* Stand-in for the StikkyHeader library (it.carlom.stikkyheader, not available here): builds the sticky header of a ListView. */
package it.carlom.stikkyheader.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * StikkyHeaderBuilder.stickTo(listView).setHeader(headerId, container).minHeightHeader(px).build()
 * keeps the view headerId of container over the top of listView while it scrolls.
 */
public abstract class StikkyHeaderBuilder {

	protected View	header;
	protected int	minHeightHeader;

	protected StikkyHeaderBuilder() {
	}

	public static ListViewBuilder stickTo(ListView listView) {
		return new ListViewBuilder(listView);
	}

	public StikkyHeaderBuilder setHeader(int idHeader, ViewGroup view) {
		header = view.findViewById(idHeader);
		return this;
	}

	public StikkyHeaderBuilder minHeightHeader(int minHeight) {
		minHeightHeader = minHeight;
		return this;
	}

	public abstract StikkyHeader build();

	/** Builder of the sticky header of a ListView. */
	public static class ListViewBuilder extends StikkyHeaderBuilder {

		private final ListView	listView;

		protected ListViewBuilder(ListView listView) {
			this.listView = listView;
		}

		@Override
		public StikkyHeaderListView build() {
			if (header == null) {
				throw new IllegalStateException("The header view is missing: call setHeader first");
			}
			return new StikkyHeaderListView(listView, header, minHeightHeader);
		}
	}
}
