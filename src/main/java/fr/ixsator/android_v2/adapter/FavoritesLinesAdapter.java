/*
 * Binds each favourite line to a row showing its mode icon, number, name and event marker, plus a
 * menu with unfavourite and timetable icons. The line's details are read again from the app
 * database by the favourite's id on every bind. When the database has no such line, the row falls
 * back to the number and name stored in the favourite. Both menu icons carry the favourite in
 * their tag, and the timetable listener reads it back at click time, so a recycled row acts on the
 * item it shows.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.hour.HourLineSensActivity;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Picture;

import java.util.List;

/**
 * List adapter for favourite lines; each row shows the mode icon, the line number and name, and
 * a menu with the unfavourite and timetable actions, each icon tagged with the row's favourite.
 */
public class FavoritesLinesAdapter extends ArrayAdapter<oFavoriteLine> {

	/**
	 * Must be an Activity, since the timetable listener casts it to start HourLineSensActivity.
	 */
	private Context					context;
	private final LayoutInflater	inflator;

	public FavoritesLinesAdapter(Context context, int textViewResourceId, List<oFavoriteLine> favorites) {
		super(context, textViewResourceId, favorites);

		this.context = context;

		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		final oFavoriteLine favoriteLine = this.getItem(position);

		if (rowView == null) {
			rowView = inflator.inflate(R.layout.favorites__lines_display, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) rowView.findViewById(R.id.favorites_lines_display_iv_icon);
			viewHolder.iv_event_icon = (ImageView) rowView.findViewById(R.id.favorites_lines_display_iv_event_icon);
			viewHolder.tv_line_number = (TextView) rowView.findViewById(R.id.favorites_lines_display_tv_line_number);
			viewHolder.tv_line_name = (TextView) rowView.findViewById(R.id.favorites_lines_display_tv_line_name);
			viewHolder.iv_action_unfavorite = (ImageView) rowView.findViewById(R.id.favorites_action_iv_unfavorite);
			viewHolder.iv_action_hour_this = (ImageView) rowView.findViewById(R.id.favorites_action_iv_hour_this);
			viewHolder.btn_action = (Button) rowView.findViewById(R.id.favorites_lines_display_menu_btn_trigger);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Looked up on every bind, so the row shows the database's current data rather than the
		// copy in the favourite; the cast expects the lookup to return an oLine.
		oLine line = (oLine) G.app.getDB().getLine(favoriteLine.getId());

		if (line != null) {
			// When this project flag is set, the macaroon manager styles the number view before
			// its text is set.
			if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
				LineMacaroonManager.loadLineMacaroonOnView(viewHolder.tv_line_number, line);
			}
			// An empty number hides the number view so the name takes the space.
			if (line.getNumber() != null && line.getNumber().length() > 0 && !context.getResources().getBoolean(R.bool.specific_project_name_line_only)) {
				viewHolder.tv_line_number.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tv_line_number.setVisibility(View.GONE);
			}
			viewHolder.tv_line_number.setText(line.getNumber());
			viewHolder.tv_line_name.setText(line.getName());

			// A picture id of 0 or less leaves the icon view as it is.
			int transportMode_PictureID = Picture.getPictureByTransportModeById(context, line.getTransportModeId());
			if (transportMode_PictureID > 0) {
				viewHolder.iv_icon.setImageResource(transportMode_PictureID);
			}
			viewHolder.iv_event_icon.setVisibility(line.isCityEventLine() ? View.VISIBLE : View.GONE);
		} else {
			// When the line is missing from the database, only the number and name stored in the
			// favourite are shown.
			viewHolder.tv_line_number.setText(favoriteLine.getNumber());
			viewHolder.tv_line_name.setText(favoriteLine.getName());
			viewHolder.iv_event_icon.setVisibility(View.GONE);
		}

		viewHolder.iv_action_unfavorite.setTag(favoriteLine);
		viewHolder.iv_action_hour_this.setTag(favoriteLine);

		// Rebuilt on every bind so the listener gets the current row and its menu button.
		viewHolder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context, this, rowView, viewHolder.btn_action));
		viewHolder.iv_action_unfavorite.setContentDescription(context.getString(R.string.favorites_remove_accessibility));

		// Timetable: the directions of the line.
		viewHolder.iv_action_hour_this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The favourite is read from the tag at click time, and a null tag does nothing.
				oFavoriteLine favorite = (oFavoriteLine) v.getTag();
				if (favorite != null) {
					Bundle infoBundle = new Bundle();
					// The timetable screen gets only the line id, under the "line_id" key.
					infoBundle.putInt("line_id", favorite.getId());
					IntentUtils.callExplicitIntentWithExtraBundle((Activity) context, HourLineSensActivity.class, infoBundle);
				}
			}
		});
		viewHolder.iv_action_hour_this.setContentDescription(context.getString(R.string.accessibility_favorite_schedules));

		return rowView;
	}

	private static class ViewHolder {
		public ImageView iv_icon;
		public ImageView iv_event_icon;
		public TextView tv_line_number;
		public TextView tv_line_name;
		public ImageView iv_action_unfavorite;
		public ImageView iv_action_hour_this;
		public Button btn_action;
	}
}
