/*
 * Binds favourite, history or tracked journeys to compact dialog rows, each with an optional
 * source icon and a two-line HTML title. getPointName builds the HTML for one point and is
 * package-visible, so FavoritesJourneysAdapter formats its points the same way.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;

import java.util.List;

/**
 * Simplified journey list for a dialog (favorites, history or tracked journeys): the icon of the
 * journey's source and, as the title, its departure and arrival in bold with their cities in grey.
 */
public class FavoritesJourneysDialogAdapter extends ArrayAdapter<oFavoriteJourney> {

	private Context					context;
	private final LayoutInflater	inflator;

	public FavoritesJourneysDialogAdapter(Context context, int textViewResourceId, List<oFavoriteJourney> favorites) {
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
			rowView = inflator.inflate(R.layout.line__activity_favorites_display, null);

			viewHolder = new ViewHolder();
			viewHolder.iv_icon = (ImageView) rowView.findViewById(R.id.line_activity_display_iv_icon);
			viewHolder.tv_journey_title = (TextView) rowView.findViewById(R.id.line_activity_display_tv_title);
			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		// Source icon: favorite, history or tracking; none for an unknown source.
		int iconResId = favoriteJourney.getSourceImageResId();
		// A resource id of 0 or less means no icon, and hiding the view lets the title take the
		// space.
		if (iconResId > 0) {
			viewHolder.iv_icon.setImageResource(iconResId);
			viewHolder.iv_icon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_icon.setVisibility(View.GONE);
		}

		oJourney journey = favoriteJourney.getJourney();
		if (journey != null) {
			String sColorGrey = "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.text_grey));
			// Departure and arrival are joined by <br>, giving two lines in one TextView.
			viewHolder.tv_journey_title.setText(Html.fromHtml(
					getPointName(journey.getStartNumber(), journey.getStartName(), journey.getStartCityName(), sColorGrey)
					+ "<br>" + 
					getPointName(journey.getArrivalNumber(), journey.getArrivalName(), journey.getArrivalCityName(), sColorGrey)));
		} else {
			// Cleared so a recycled row does not keep another journey's title.
			viewHolder.tv_journey_title.setText("");
		}

		return rowView;
	}

	/**
	 * Bold name, with the street number before it when there is one, then the city in grey
	 * brackets when it is known.
	 */
	static String getPointName(String number, String name, String city, String sColorGrey) {
		// Example: number "12", name "Gare" and city "Centre" give <b>12 Gare</b> followed by the
		// grey font tag holding " (Centre)". A null or empty number adds no leading space, and a
		// null name gives an empty bold tag.
		String sName = "<b>" + (number != null && number.length() > 0 ? number + " " : "") + (name != null ? name : "") + "</b>";
		if (city != null && city.length() > 0) {
			sName += "<font color=\"" + sColorGrey + "\"> (" + city + ")</font>";
		}
		return sName;
	}

	private static class ViewHolder {
		public ImageView iv_icon;
		public TextView tv_journey_title;
	}
}
