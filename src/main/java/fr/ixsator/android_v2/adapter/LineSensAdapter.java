/*
 * Binds each direction of a line to a row inflated from hourlinesens_display, and recycles rows
 * through a ViewHolder kept in the row's tag. The constructor passes the list to the superclass
 * and also keeps it in Infos, and getView reads items from Infos by position.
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
import fr.ixsator.android_v2.object.oLineSens;

import java.util.List;

/**
 * Adapter showing the directions of a line, one per row, with the arrival icon and the direction
 * name. Items are cast to oLineSens.
 */
public class LineSensAdapter extends ArrayAdapter<Object>
{
	private List<Object> Infos;
	private final LayoutInflater inflator;

	public LineSensAdapter(Context context, int textViewResourceId, List<Object> infos)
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
			// Inflated without a parent, so the layout params declared on the XML root are not
			// applied to the row.
			convertView = inflator.inflate(R.layout.hourlinesens_display, null);

			holder = new ViewHolder();
			holder.IVicon = (ImageView) convertView.findViewById(R.id.hourlinesens_display_iv_icon);
			holder.TVsensName = (TextView) convertView.findViewById(R.id.hourlinesens_display_tv_text);
			// Storing the holder in the tag lets the else branch reuse the found child views when
			// the list hands back a recycled row.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Check if value exist in list
		if (Infos.size() != 0 && position < Infos.size()){
			// The cast throws a ClassCastException if the list holds anything other than
			// oLineSens.
			oLineSens lineSens = (oLineSens) Infos.get(position);
			holder.IVicon.setImageResource(R.drawable.misc_arrival);
			holder.TVsensName.setText(Html.fromHtml("<b>" + lineSens.getName() + "</b>"));
		}
		// When the position is outside Infos, the row is returned unchanged, so a recycled row
		// keeps its previous icon and name.
		return convertView;
	}

	private static class ViewHolder{
		public ImageView IVicon;
		public TextView TVsensName;
	}
}
