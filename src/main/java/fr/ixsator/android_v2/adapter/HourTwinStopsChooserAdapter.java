/*
 * Shows a list of stops, each row with the stop's icon, its name in bold and the name of its city
 * in bold. The city is read from the app database by the stop's city id each time a row is drawn.
 * Rows are recycled through a ViewHolder stored as the view's tag.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.List;

public class HourTwinStopsChooserAdapter extends ArrayAdapter<oStop> {

	//=========================================================== Variables
	private final LayoutInflater inflator;
	private Context context;
	private SmartmovesDB DB = null ;

	//=========================================================== Constructeur
	public HourTwinStopsChooserAdapter(Context context, int textViewResourceId, List<oStop> stops) {
		super(context, textViewResourceId, stops);
		this.context = context;
		// The database handle is taken from the app object once, at construction.
		this.DB = G.app.getDB();
		inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	//=========================================================== Main
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflator.inflate(R.layout.hourtwinstopschooser_display, null);
			ImageView IVicon = (ImageView) convertView.findViewById(R.id.hourstopline_display_iv_icon);
			TextView TVstop = (TextView) convertView.findViewById(R.id.hourstopline_display_tv_title);
			TextView TVcity = (TextView) convertView.findViewById(R.id.hourstopline_display_tv_text);
			holder = new ViewHolder();
			holder.IVicon = IVicon;
			holder.TVstop = TVstop;
			holder.TVcity = TVcity;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// When the list is empty, the position is out of range or the item is null, the row is
		// returned without being filled.
		if(getCount() == 0)
			return convertView;
		if(position >= getCount())
			return convertView;

		oStop stop = getItem(position);
		if(stop == null)
			return convertView;
		holder.IVicon.setImageResource(stop.getIcon());
		holder.TVstop.setText(Html.fromHtml("<b>"+stop.getName()+"</b>"));
		// A database lookup is made on every row render.
		oCity city = (oCity) DB.getCity(stop.getCityId());
		if (city != null) {
			holder.TVcity.setText(Html.fromHtml("<b>"+city.getName()+"</b>"));
		} else {
			// Clearing the text stops a recycled row from showing the previous stop's city.
			holder.TVcity.setText(null);
		}
		return convertView;
	}

	//=========================================================== holder
	private static class ViewHolder {
		public ImageView IVicon;
		public TextView TVstop;
		public TextView TVcity;
	}
}
