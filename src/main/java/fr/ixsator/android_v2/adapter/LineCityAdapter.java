/*
 * Shows cities by name through TextRowAdapter, giving it the city row layout and its text view and
 * supplying the text for each row.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oCity;

import java.util.List;

/**
 * Adapter showing one city per row, by name. Items are cast to oCity.
 */
public class LineCityAdapter extends TextRowAdapter
{
	public LineCityAdapter(Context context, int textViewResourceId, List<Object> infos)
	{
		super(context, textViewResourceId, infos, R.layout.hourlinecity_display, R.id.hourlinecity_display_tv_name);
	}

	@Override
	protected CharSequence text(Object item)
	{
		// An item that is not an oCity throws ClassCastException at this cast.
		oCity city = (oCity) item;
		return city.getName();
	}
}
