/*
 * Shows favorite stops in a dialog list, one row each: the stop's logical name in bold as title
 * and, when the database finds the stop's city id, the city name in bold below. Rows are recycled
 * through a ViewHolder kept as the row tag. Only the city name is read from the database, once per
 * bound row.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oBaseStop;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.List;

public class FavoritesStopsDialogAdapter extends ArrayAdapter<oFavoriteStop> {

	private Context				context;
	private final LayoutInflater	inflator;
	/**
	 * Database handle taken once from the application at construction.
	 */
	private SmartmovesDB		DB;

	public FavoritesStopsDialogAdapter(Context context, int textViewResourceId, List<oFavoriteStop> favorites) {
		super(context, textViewResourceId, favorites);

		this.context = context;

		DB = G.app.getDB();

		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflates a row only when none is recycled; the title and city text are rebound on every
	 * call.
	 */
	@SuppressWarnings("UnusedAssignment")
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;

		final oFavoriteStop favoriteStop = this.getItem(position);

		// Both the favorite and its stop are dereferenced without checks, so every item must carry
		// a stop.
		oBaseStop stop = favoriteStop.getStop();

		if (convertView == null) {

			row = inflator.inflate(R.layout.stop__activity_favorites_display, null);

			TextView tv_stop_title = (TextView) row.findViewById(R.id.stop_activity_display_tv_title);

			TextView tv_stop_text = (TextView) row.findViewById(R.id.stop_activity_display_tv_text);

			holder = new ViewHolder();

			holder.tv_stop_title = tv_stop_title;
			holder.tv_stop_text = tv_stop_text;

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		
		// favorite logical name as title
		holder.tv_stop_title.setText(Html.fromHtml("<b>" + stop.getLogicalName() + "</b>"));			

		// city name as text, if the city is found
		oCity oCi = (oCity) DB.getCity(stop.getCityId());
	
		// The text is set only when the lookup finds a city.
		if(oCi != null){
			holder.tv_stop_text.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));	
		}

		return row;
	}

	private static class ViewHolder {
		public TextView tv_stop_title;
		public TextView tv_stop_text;

	}

}
