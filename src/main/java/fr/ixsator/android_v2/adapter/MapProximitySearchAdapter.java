/*
 * Shows search results as rows with an icon and a name, adding the city name in grey through an
 * HTML font tag when the item has a city with a name. Stops show their logical name, items with a
 * positive street number get it as a prefix, and car-sharing items get a fixed icon. Items come
 * from the ArrayAdapter's own list through getCount and getItem.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oStop;

import java.util.List;

public class MapProximitySearchAdapter extends ArrayAdapter<IMapProximityItem>{

	private final LayoutInflater inflator;
	/**
	 * Grey text colour read once in the constructor; it is an int that is written into the font
	 * tag as a decimal number.
	 */
	private final int cityColor;
	
	private static class ViewHolder {
		public ImageView iv_picto;
		public TextView tv_name;
	}	
	
		
	public MapProximitySearchAdapter(Context context, int textViewResourceId, List<IMapProximityItem> objects) {
		super(context, textViewResourceId, objects);   		
		inflator = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);  
		final Resources res = context.getResources();
		cityColor = res.getColor(R.color.text_grey);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {   
				
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflator.inflate(R.layout.mapproximity_activity_search_display, null);
			TextView tv_name = (TextView) convertView.findViewById(R.id.mapproximity_activity_display_tv_name);			
			ImageView iv_picto = (ImageView) convertView.findViewById(R.id.mapproximity_activity_display_iv_name);
			
			holder = new ViewHolder();
			holder.tv_name = tv_name;
			holder.iv_picto = iv_picto;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Returns the row untouched when the position is past the end, so a recycled view keeps
		// its previous content.
		if (getCount() == 0 || position >= getCount()) {
			return convertView;
		}
			
		final IMapProximityItem item = getItem(position);
		final oCity city = item.getCity();
		String itemName;
		if(item instanceof oStop){
			itemName = ((oStop) item).getLogicalName();
		}else{
			itemName = item.getName();					
		}
		
		// The prefixed form uses getName, so a stop with a street number shows its plain name, not
		// its logical name; number 12 and name Gare give "12 Gare".
		if (item.getStreetNumber() > 0)
			itemName = item.getStreetNumber() + " " + item.getName();			
		
		// An item with no city, or with a city that has no name, shows the plain name without
		// HTML.
		if (city != null && city.getName() != null) 
			holder.tv_name.setText(Html.fromHtml(itemName + "<font color=\"" + cityColor + "\"> (" + city.getName() + ")</font>"));
		else
			holder.tv_name.setText(itemName);	
		
		holder.iv_picto.setImageResource(item.getIcon());
		// Car-sharing rows replace the item's own icon with the fixed car-sharing drawable.
		if (item.getProximityFamily() == ProximityFamily.CARSHARING)
			holder.iv_picto.setImageResource(R.drawable.poi_carsharing);

		return convertView;
	}


}
