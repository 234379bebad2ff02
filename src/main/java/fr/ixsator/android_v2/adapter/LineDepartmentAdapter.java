/*
 * Shows departments through TextRowAdapter, giving it the department row layout and its text view
 * and supplying the text for each row.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oDepartment;

import java.util.List;

/**
 * Adapter showing one department per row, as "number - name". Items are cast to oDepartment.
 */
public class LineDepartmentAdapter extends TextRowAdapter
{
	public LineDepartmentAdapter(Context context, int textViewResourceId, List<Object> infos)
	{
		super(context, textViewResourceId, infos, R.layout.hourlinedepartment_display, R.id.hourlinedepartment_display_tv_name);
	}

	@Override
	protected CharSequence text(Object item)
	{
		// An item that is not an oDepartment throws ClassCastException at this cast.
		oDepartment department = (oDepartment) item;
		// Department numbers are shown on two digits, for example 5 gives "05".
		return String.format("%02d", department.getNumber()) + " - " + department.getName();
	}
}
