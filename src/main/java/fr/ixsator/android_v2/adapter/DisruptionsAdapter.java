/*
 * Lists disruptions in a flat list, delegating each row's layout to the shared DisruptionsHelper
 * with its flag set to true. The items live in Infos, which updateDataList swaps out wholesale
 * before refreshing. getCount and getView both read Infos rather than the list first handed to
 * ArrayAdapter.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.disruptions.DisruptionsHelper;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DisruptionsAdapter<Item extends oDisruption> extends ArrayAdapter<Item>{
	
	private int layoutResId;
	private List<Item> Infos;
	private Context context;
	private SmartmovesDB DB = null;
	private String baseUrl = "";
	SimpleDateFormat formater = new SimpleDateFormat(G.app.context.getString(R.string.datetime_display_format), Locale.getDefault());
	private final LayoutInflater inflator;
	private int[] serviceLevelId;

	public DisruptionsAdapter(Context context, int layoutResId, List<Item> infos){
		super(context, layoutResId ,infos);
		Infos = infos;
		this.context = context;
		this.layoutResId = layoutResId;
		this.DB = G.app.getDB();
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.baseUrl = G.app.context.getResources().getString(R.string.base_url);
		this.serviceLevelId = context.getResources().getIntArray(R.array.disruption_service_level_id);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reads from Infos, which getCount also counts.
		oDisruption oDisruption = Infos.get(position);

		return DisruptionsHelper.getSharedHelper().buildDisruptionDetailView(convertView, oDisruption, true);
	}

	@Override
	public int getCount() {
		// Counting Infos keeps the count in step after updateDataList replaces it, since the list
		// given to the superclass is never swapped.
		return Infos.size();
	}

	/**
	 * Replaces Infos and refreshes the view; getCount and getView both read from Infos.
	 */
	public void updateDataList(ArrayList<Item> infos){
		Infos = infos;
		notifyDataSetChanged();
	}
}
