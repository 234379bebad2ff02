package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing one city per row, by name. Items are cast to oCity.
 */
public class LineCityAdapter extends ArrayAdapter<Object>
{
	private List<Object> Infos;
	private final LayoutInflater inflator;

	public LineCityAdapter(Context context, int textViewResourceId, List<Object> infos)
	{
		super(context, textViewResourceId, infos);
		this.Infos = infos;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if( convertView == null )
		{
			convertView = inflator.inflate(R.layout.hourlinecity_display, null);

			holder = new ViewHolder();
			holder.TVcityName = (TextView) convertView.findViewById(R.id.hourlinecity_display_tv_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Check if value exist in list
		if (Infos.size() != 0 && position < Infos.size()){
			oCity city = (oCity) Infos.get(position);
			holder.TVcityName.setText(city.getName());
		}
		return convertView;
	}

	/**
	 * Swaps the list read in getView; the activity refills the same list it gave to the
	 * constructor.
	 */
	public void updateDataList(ArrayList<Object> Infos) {
		this.Infos = Infos;
	}

	private static class ViewHolder{
		public TextView TVcityName;
	}
}
