/*
 * Fills list rows for line-direction pairs: each item wraps a line, read through getLine, whose
 * number, name and transport icon are shown, while the item's own name goes into the direction
 * field. Rows are recycled through a ViewHolder stored in the view tag, and even and odd positions
 * get light and dark backgrounds. Unlike LinesAdapter it keeps no list reference and reads items
 * through getItem, and the disruption badge is set without a BadgeView argument.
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
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

public class LinesWithDirectionAdapter<Item extends oLineSens> extends ArrayAdapter<Item>{

	private final LayoutInflater inflator;
	private int layoutResId;
	private Context context;

	public LinesWithDirectionAdapter(Context $context, int $resource,
			List<Item> $Infos) {
		super($context, $resource, $Infos);

		this.context = $context;
		this.layoutResId = $resource;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflator.inflate(layoutResId, null);

			ImageView IVicon = (ImageView) convertView
					.findViewById(R.id.line_iv_icon);
			ImageView IVeventIcon = (ImageView) convertView
					.findViewById(R.id.line_iv_event_icon);
			TextView TVlineNumber = (TextView) convertView
					.findViewById(R.id.line_tv_text_number);
			TextView TVlineName = (TextView) convertView
					.findViewById(R.id.line_tv_text_name);
			TextView TVDirection = (TextView) convertView
					.findViewById(R.id.line_tv_direction);

			holder = new ViewHolder();
			holder.IVicon = IVicon;
			holder.IVeventIcon = IVeventIcon;
			holder.TVlineNumber = TVlineNumber;
			holder.TVlineName = TVlineName;
			holder.TVdirection = TVDirection;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Items come from the list given to ArrayAdapter; there is no bounds check here, so
		// position must be below getCount.
		oLineSens map = (oLineSens) getItem(position);
		oLine line = map.getLine();
		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, line);
		}
	
		// An empty number hides its TextView; the name-only check at the end may hide it again
		// afterwards.
		if(line.getNumber().length() > 0)
			holder.TVlineNumber.setVisibility(View.VISIBLE);
		else holder.TVlineNumber.setVisibility(View.GONE);
		holder.TVlineNumber.setText(line.getNumber());
		holder.TVlineName.setText(line.getName());
		
		// This Picture overload takes no white-icon flag, so the white-mode resource setting is
		// not read in this adapter.
		int transportMode_PictureID = Picture.getPictureByTransportModeById(context,line.getTransportModeId());
		
		// Only a positive id changes the icon; the cast needs the resource to decode to a
		// BitmapDrawable before it is resized by 0.1.
		if (transportMode_PictureID > 0) {
			holder.IVicon.setImageResource(transportMode_PictureID);
			
			// resize image
			Resizer.resizeImageObject(
					holder.IVicon,
					((BitmapDrawable) holder.IVicon.getDrawable())
							.getBitmap(), 0.1);

			Tools.setBadgeDisruption(context,line.getId(),holder.IVicon, "", "");
		}
		
		// The direction text comes from the wrapping item, not from the line.
		holder.TVdirection.setText(map.getName());

		// Even positions (0, 2, ...) get the light color and odd ones the dark; it is set on the
		// direction TextView's parent so the whole block is shaded.
		int number = position % 2;
		if (number == 0) {
			((View) holder.TVdirection.getParent())
					.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_light));
		} else {
			((View) holder.TVdirection.getParent())
					.setBackgroundColor(context.getResources().getColor(R.color.background_line_adapter_dark));
		}
		
		// The event icon view may be absent from the layout, so it is guarded; when shown its
		// existing drawable is resized.
		if(holder.IVeventIcon != null){
			if(line.isCityEventLine()){
				holder.IVeventIcon.setVisibility(View.VISIBLE);
				Resizer.resizeImageObject(
						holder.IVeventIcon,
						((BitmapDrawable) holder.IVeventIcon.getDrawable())
								.getBitmap(), 0.1);
			}else
				holder.IVeventIcon.setVisibility(View.GONE);
		}
		
		// Checked last so the name-only setting overrides the number visibility set above.
		if(context.getResources().getBoolean(R.bool.specific_project_name_line_only)) 
			holder.TVlineNumber.setVisibility(View.GONE);

		return convertView;
	}
	
	private static class ViewHolder {
		public ImageView IVicon;
		public ImageView IVeventIcon;
		public TextView TVlineNumber;
		public TextView TVlineName;
		public TextView TVdirection;
	}
}
