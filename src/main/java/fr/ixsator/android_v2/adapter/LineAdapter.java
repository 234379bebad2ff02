/*
 * Binds line objects to list rows showing the transport mode icon, the line number and the line
 * name. getView reuses inflated rows through a ViewHolder, and updateDataList refills the shared
 * list and asks for a redraw.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;

import java.util.ArrayList;
import java.util.List;

public class LineAdapter extends ArrayAdapter<Object>
{

	/**
	 * Declared as Object items, but getView casts each one to oLine, so the list must hold only
	 * lines.
	 */
	private List<Object> Infos;
	private Context   context;
	private final LayoutInflater inflator;

	public LineAdapter(Context context, int textViewResourceId, List<Object> infos)
	{
		super(context, textViewResourceId, infos);
		this.Infos = infos;
		this.context = context;
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{

		final ViewHolder holder;
		if( convertView == null )
		{
			convertView = inflator.inflate(R.layout.hourline_display, null);

			ImageView 	IVicon 			=  (ImageView)  convertView.findViewById(R.id.hourline_display_iv_icon);
			TextView 	TVlineNumber    = (TextView) convertView.findViewById(R.id.hourline_display_tv_text_number);
			TextView 	TVlineName 		= (TextView) convertView.findViewById(R.id.hourline_display_tv_text_name);

			holder = new ViewHolder();
			holder.IVicon       = IVicon;
			holder.TVlineNumber = TVlineNumber;
			holder.TVlineName   = TVlineName;
			
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Check if value exist in list
		if (Infos.size() != 0 && position < Infos.size()){

			oLine Object = (oLine) Infos.get(position);
			
	        if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
	    	    LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, Object);
	        } 

			
			// An empty number hides the label with GONE, collapsing its space; getNumber must not
			// return null here.
			if (Object.getNumber().length() > 0){
				holder.TVlineNumber.setVisibility(View.VISIBLE);
			} else
			{
				holder.TVlineNumber.setVisibility(View.GONE);
			}
	
			holder.TVlineNumber.setText(Object.getNumber());
			holder.TVlineName.setText(Object.getName());
	
			int transportMode_PictureID = Picture.getPictureByTransportModeById(this.context, Object.getTransportModeId());
			// Without a positive picture id, the icon view keeps whatever image it already had.
			if (transportMode_PictureID > 0){
				holder.IVicon.setImageResource(transportMode_PictureID);
				Resizer.resizeImageObject(holder.IVicon,((BitmapDrawable)holder.IVicon.getDrawable()).getBitmap(),0.1);
	        }
		}
		return convertView;
	}

	/**
	 * Refills the list handed to the superclass, which getView reads and getCount counts (left as
	 * is when the caller passes that same list back), and notifies the change.
	 */
	public void updateDataList(ArrayList<Object> Infos) {
		// Skips the copy when the caller passes back this same list, since clearing it first would
		// empty the source.
		if (Infos != this.Infos) {
			this.Infos.clear();
			this.Infos.addAll(Infos);
		}
		notifyDataSetChanged();
	}
	
	private static class ViewHolder{
		public ImageView IVicon;
		public TextView TVlineNumber;
		public TextView TVlineName;
	}

}
