/*
 * Shows disruption event comments as plain text rows, one comment per row, using the platform's
 * simple one-line item layout and a view holder kept in the row's tag to avoid repeated view
 * lookups.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.object.oDisruptionEventComment;

import java.util.List;

public class DisruptionEventCommentsAdapter extends ArrayAdapter<oDisruptionEventComment> {

	private Context context;
	
	private final LayoutInflater inflator;

	public DisruptionEventCommentsAdapter(Context context, int textViewResourceId, List<oDisruptionEventComment> objects) {
		super(context, textViewResourceId, objects);
		inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TextView tv_name;
		ViewHolder holder;

		// If we weren't given a view, inflate one
		if (convertView == null) {
			// The layout id given to the constructor goes to ArrayAdapter, but this method always
			// inflates the platform's simple item layout.
			convertView = inflator.inflate(android.R.layout.simple_list_item_1, null);
			tv_name = (TextView) convertView.findViewById(android.R.id.text1);
			
			holder = new ViewHolder();
			holder.tv_name = tv_name;
			
			// Stored so recycled rows skip findViewById in the else branch.
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final oDisruptionEventComment item = getItem(position);
		holder.tv_name.setText(item.getComment());
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView tv_name;
	}
}
