/*
 * Binds each favourite journey to a row that shows its departure and arrival as formatted HTML,
 * reusing views through a ViewHolder kept in the row tag. The text comes from
 * FavoritesJourneysDialogAdapter.getPointName, so both journey lists format a point the same way.
 * Tapping either text opens JourneyActivity for that favourite's journey through openJourney. The
 * unfavourite icon gets its listener from FavoriteclickListenerFactory, which is given this
 * adapter, the row and its menu button.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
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
import fr.ixsator.android_v2.journey.JourneyActivity;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * List adapter for favourite journeys; each row shows the departure and the arrival of the
 * journey, opens the journey screen when tapped, and has the unfavourite action in its menu.
 */
public class FavoritesJourneysAdapter extends ArrayAdapter<oFavoriteJourney> {

	/**
	 * Must be an Activity, since openJourney casts it to start the journey screen and play the
	 * transition.
	 */
	private Context					context;
	private final LayoutInflater	inflator;

	public FavoritesJourneysAdapter(Context context, int textViewResourceId, List<oFavoriteJourney> favorites) {
		super(context, textViewResourceId, favorites);

		this.context = context;

		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder viewHolder;

		final oFavoriteJourney favoriteJourney = this.getItem(position);

		if (rowView == null) {
			// The holder is built only for a freshly inflated row; a recycled row reuses the one
			// stored in its tag.
			rowView = inflator.inflate(R.layout.favorites__journeys_display, null);

			viewHolder = new ViewHolder();
			viewHolder.tv_start = (TextView) rowView.findViewById(R.id.favorites_journeys_display_tv_start);
			viewHolder.tv_arrival = (TextView) rowView.findViewById(R.id.favorites_journeys_display_tv_arrival);
			viewHolder.iv_action_unfavorite = (ImageView) rowView.findViewById(R.id.favorites_action_iv_unfavorite);
			viewHolder.btn_action = (Button) rowView.findViewById(R.id.favorites_journeys_display_menu_btn_trigger);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		oJourney journey = favoriteJourney.getJourney();
		if (journey != null) {
			// Turns the colour int into an HTML colour string. Integer.toHexString of an opaque
			// ARGB value gives eight hex digits with alpha first; for example, 0xFF808080 becomes
			// "#ff808080".
			String sColorGrey = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
			viewHolder.tv_start.setText(Html.fromHtml(FavoritesJourneysDialogAdapter.getPointName(
					journey.getStartNumber(), journey.getStartName(), journey.getStartCityName(), sColorGrey)));
			viewHolder.tv_arrival.setText(Html.fromHtml(FavoritesJourneysDialogAdapter.getPointName(
					journey.getArrivalNumber(), journey.getArrivalName(), journey.getArrivalCityName(), sColorGrey)));
		}

		// The listeners read the favourite from the view tag, so a recycled row acts on the item it
		// currently shows.
		viewHolder.tv_start.setTag(favoriteJourney);
		viewHolder.tv_arrival.setTag(favoriteJourney);
		viewHolder.iv_action_unfavorite.setTag(favoriteJourney);

		// One listener serves both texts, and a new one is made on every bind.
		View.OnClickListener openJourney = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openJourney((oFavoriteJourney) v.getTag());
			}
		};
		viewHolder.tv_start.setOnClickListener(openJourney);
		viewHolder.tv_arrival.setOnClickListener(openJourney);

		// Rebuilt on every bind so the listener always gets the current row and its menu button.
		viewHolder.iv_action_unfavorite.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(context, this, rowView, viewHolder.btn_action));
		viewHolder.iv_action_unfavorite.setContentDescription(context.getString(R.string.favorites_remove_accessibility));

		return rowView;
	}

	/**
	 * Opens the journey screen with the journey of the favourite.
	 */
	private void openJourney(oFavoriteJourney favorite) {
		// If there is no favourite or it has no journey, the call returns and nothing opens.
		if (favorite == null || favorite.getJourney() == null) {
			return;
		}
		Intent intent = Tools.createIntentByPackage(context, JourneyActivity.class);
		G.set("new_intent", null);
		Bundle infobundle = new Bundle();
		// Only the journey id is passed, under this full key string, so the receiving screen must
		// read the same key.
		infobundle.putInt("fr.ixsator.android_v2.api.IJourneySelector.EXTRA_JOURNEY_ID", favorite.getJourney().getId());
		intent.putExtras(infobundle);
		((Activity) context).startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation((Activity) context);
	}

	private static class ViewHolder {
		public TextView tv_start;
		public TextView tv_arrival;
		public ImageView iv_action_unfavorite;
		public Button btn_action;
	}
}
