/*
 * Extends LinesAdapter so that an optional train entry can sit among the line rows. When
 * trainFound is true, a null item is drawn as a freshly inflated row from the same layout, with
 * the train icon and label. Every other position is handled by the parent's getView.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oLine;

import java.util.List;

/**
 * Lines serving a stop. When trains serve the stop, the caller puts a null item at position 0:
 * that row is the train entry (train icon and "Train" label) that opens the station board.
 */
public class HourStopLinesAdapter<Item extends oLine> extends LinesAdapter<Item> {

	private final LayoutInflater inflator;
	private final int layoutResId;
	/**
	 * A null item is treated as the train row only when this is true; otherwise it goes to the
	 * parent like any other item.
	 */
	private final boolean trainFound;

	public HourStopLinesAdapter(Context context, int resource, List<Item> Infos, boolean trainFound) {
		super(context, resource, Infos);

		this.layoutResId = resource;
		this.trainFound = trainFound;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		if (trainFound && getItem(position) == null) {
			// The train row has its own view, never recycled into a line row.
			View trainView = inflator.inflate(layoutResId, null);

			((ImageView) trainView.findViewById(R.id.line_iv_icon)).setImageResource(R.drawable.mode_train);
			// The train row has no number, so the number view is hidden.
			trainView.findViewById(R.id.line_tv_text_number).setVisibility(View.GONE);
			((TextView) trainView.findViewById(R.id.line_tv_text_name)).setText(R.string.mode_train);
			View eventIcon = trainView.findViewById(R.id.line_iv_event_icon);
			// The layout may lack the event icon, hence the null check.
			if (eventIcon != null) {
				eventIcon.setVisibility(View.GONE);
			}
			return trainView;
		}

		// The train row has no view holder, so it is never reused for a line row.
		if (convertView != null && convertView.getTag() == null) {
			convertView = null;
		}
		return super.getView(position, convertView, viewGroup);
	}
}
