package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oDepartment;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing one department per row, as "number - name". Items are cast to oDepartment.
 */
public class LineDepartmentAdapter extends ArrayAdapter<Object>
{
	private List<Object> Infos;
	private final LayoutInflater inflator;

	public LineDepartmentAdapter(Context context, int textViewResourceId, List<Object> infos)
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
			convertView = inflator.inflate(R.layout.hourlinedepartment_display, null);

			holder = new ViewHolder();
			holder.TVdepartmentName = (TextView) convertView.findViewById(R.id.hourlinedepartment_display_tv_name);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Check if value exist in list
		if (Infos.size() != 0 && position < Infos.size()){
			oDepartment department = (oDepartment) Infos.get(position);
			// Department numbers are shown on two digits, for example 5 gives "05".
			holder.TVdepartmentName.setText(String.format("%02d", department.getNumber()) + " - " + department.getName());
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
		public TextView TVdepartmentName;
	}
}
