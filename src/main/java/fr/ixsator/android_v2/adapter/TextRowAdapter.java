package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter showing one text per row, in the text view textId of the layout rowLayoutId; the
 * subclass says what text an item shows.
 */
public abstract class TextRowAdapter extends ArrayAdapter<Object>
{
	private List<Object> Infos;
	private final LayoutInflater inflator;
	private final int rowLayoutId;
	private final int textId;

	public TextRowAdapter(Context context, int textViewResourceId, List<Object> infos, int rowLayoutId, int textId)
	{
		super(context, textViewResourceId, infos);
		this.Infos = infos;
		this.rowLayoutId = rowLayoutId;
		this.textId = textId;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/** The text of the row of that item. */
	protected abstract CharSequence text(Object item);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final TextView name;
		if( convertView == null )
		{
			convertView = inflator.inflate(rowLayoutId, null);

			name = (TextView) convertView.findViewById(textId);
			convertView.setTag(name);
		}
		else
		{
			name = (TextView) convertView.getTag();
		}

		// Check if value exist in list
		if (Infos.size() != 0 && position < Infos.size()){
			name.setText(text(Infos.get(position)));
		}
		return convertView;
	}

	/**
	 * Refills the list handed to the ArrayAdapter, which getView reads and getCount counts (left as
	 * is when the caller passes that same list back, as the activities do after refilling it), and
	 * notifies the change.
	 */
	public void updateDataList(ArrayList<Object> Infos) {
		if (Infos != this.Infos) {
			this.Infos.clear();
			this.Infos.addAll(Infos);
		}
		notifyDataSetChanged();
	}
}
