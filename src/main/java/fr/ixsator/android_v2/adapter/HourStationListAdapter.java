/*
 * Shows stops in a flat list, one row per item. Each row shows the stop's icon, its logical name
 * in bold, its city name in bold, and a favorite toggle. The toggle is selected when the database
 * holds a favorite for the stop's logical id, and clicking it is handled by a listener from
 * FavoriteclickListenerFactory that receives the stop through the view's tag.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Resizer;

import java.util.List;

public class HourStationListAdapter extends ArrayAdapter<Object> {

	private final LayoutInflater inflator;
	/**
	 * The database handle is fetched once in the constructor and reused for every row.
	 */
	private final SmartmovesDB DB;

	public HourStationListAdapter(Context context, int textViewResourceId, List<Object> list) {
		super(context, textViewResourceId, list);
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DB = G.app.getDB();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder = null;

		if (convertView == null) 
		{
			convertView = inflator.inflate(R.layout.journeyselect_display, null);
			ImageView IVicon = (ImageView)convertView.findViewById(R.id.journeyselect_display_iv_icon);
			TextView TVtitle = (TextView)convertView.findViewById(R.id.journeyselect_display_tv_title);
			TextView TVtext = (TextView)convertView.findViewById(R.id.journeyselect_display_tv_text);
			ImageView IVfavorite = (ImageView)convertView.findViewById(R.id.journeyselect_display_iv_favorite);

			holder = new ViewHolder();
			holder.IVicon = IVicon;
			holder.TVtitle = TVtitle;
			holder.TVtext = TVtext;
			holder.IVfavorite = IVfavorite;

			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();

		Context context = convertView.getContext();
		// For a position at or beyond getCount, the row is returned without being bound.
		if(position < getCount()) 
		{
			// The list is typed Object, but each item must be an oStop.
			oStop stop = (oStop)getItem(position);

			holder.IVicon.setImageResource(stop.getIcon());
			holder.TVtitle.setText(Html.fromHtml("<b>"+stop.getLogicalName()+"</b>"));

			oCity oCi = stop.getCity();
			// The city text is cleared when a stop has no city, so a recycled row does not keep
			// the previous stop's city.
			if(oCi != null)
				holder.TVtext.setText(Html.fromHtml("<b>"+oCi.getName()+"</b>"));
			else
				holder.TVtext.setText("");

			holder.IVfavorite.setSelected(DB.getFavoriteStopByLogicalStopId(stop.getLogicalId()) != null);
			// The stop is stored as the favorite view's tag, and a new listener is set on each
			// bind, so a recycled row always acts on its current stop.
			holder.IVfavorite.setTag(stop);
			holder.IVfavorite.setOnClickListener(FavoriteclickListenerFactory.createFavoriteClickListener(context, DB));

			// This cast requires the icon drawable set from stop.getIcon() to be a BitmapDrawable;
			// the image is resized with a factor of 0.1.
			Resizer.resizeImageObject(holder.IVicon, ((BitmapDrawable)holder.IVicon.getDrawable()).getBitmap(), 0.1);
		}


		return convertView;
	}

	private static class ViewHolder 
	{
		public ImageView IVicon;
		public TextView TVtitle;
		public TextView TVtext;
		public ImageView IVfavorite;
	}
}
