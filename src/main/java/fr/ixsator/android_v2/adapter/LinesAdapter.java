/*
 * Binds a list of line objects to list rows, showing each line's number, name, transport-mode icon
 * with a disruption badge, and an optional event icon. getView builds a ViewHolder once per
 * inflated row and keeps it as the view's tag, so recycled rows skip the findViewById lookups. The
 * same list instance goes to ArrayAdapter and into Infos, so updateDataList changes what both
 * getView and the inherited getCount see. Resource booleans switch macaroon styling, white icons
 * and name-only display on or off.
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

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

public class LinesAdapter<Item  extends oLine> extends ArrayAdapter<Item> {

	private final LayoutInflater inflator;
	private int layoutResId;
	/**
	 * The list handed to the ArrayAdapter; rows are read from it, and updateDataList refills it in
	 * place.
	 */
	private List<Item> Infos;
	
	private Context context;

	public LinesAdapter(Context context, int resource,
			List<Item> Infos) {
		super(context, resource, Infos);

		this.Infos = Infos;

		this.context = context;
		this.layoutResId = resource;
		this.inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// The badge is attached to the icon when the row is created; a recycled row reattaches
			// it with setTarget so it follows the holder's icon view.
			BadgeView badge = new BadgeView(context,IVicon);
			holder = new ViewHolder();
			holder.IVicon = IVicon;
			holder.IVeventIcon = IVeventIcon;
			holder.TVlineNumber = TVlineNumber;
			holder.TVlineName = TVlineName;
			holder.badge = badge;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.badge.setTarget(holder.IVicon);
		}

		// A position beyond the list returns the row unbound, and it keeps its old content.
		if (Infos.size() == 0 || position >= Infos.size()){
			return convertView;
		}

		// Macaroon styling is applied to the number view before its text and visibility are set
		// below.
		oLine line = Infos.get(position);
		
		if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
			LineMacaroonManager.loadLineMacaroonOnView(holder.TVlineNumber, line);
		}
		
		// An empty number hides its TextView; the name-only flag at the end can still hide a
		// non-empty one, so that check must stay after this one.
		if(line.getNumber().length() > 0)
			holder.TVlineNumber.setVisibility(View.VISIBLE);
		else holder.TVlineNumber.setVisibility(View.GONE);
		
		holder.TVlineNumber.setText(line.getNumber());
		holder.TVlineName.setText(line.getName());
		
		boolean useWhiteIcon = context.getResources().getBoolean(R.bool.specific_project_use_white_mode_icons);
		int transportMode_PictureID = Picture.getPictureByTransportModeById(context,line.getTransportModeId(),useWhiteIcon);
		
		// Only a positive resource id updates the icon, resizes it by the 0.1 factor and refreshes
		// the disruption badge; the cast needs the resource to yield a BitmapDrawable.
		if (transportMode_PictureID > 0) {
			holder.IVicon.setImageResource(transportMode_PictureID);

			// resize image
			Resizer.resizeImageObject(
					holder.IVicon,
					((BitmapDrawable) holder.IVicon.getDrawable())
							.getBitmap(), 0.1);	
			
			Tools.setBadgeDisruption(context,line.getId(),holder.IVicon, "", "", holder.badge);
		}
		
		// The event icon view is optional in the layout, hence the null check; its drawable comes
		// from the layout and is only resized, never replaced.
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
		
		// Runs last so the name-only setting wins over the number-based visibility above.
		if(context.getResources().getBoolean(R.bool.specific_project_name_line_only)) 
			holder.TVlineNumber.setVisibility(View.GONE);
		
		return convertView;
	}

	/**
	 * Refills the ArrayAdapter list, which getView reads and getCount counts (left as is when the
	 * caller passes that same list back), and notifies the change.
	 */
	public void updateDataList(ArrayList<Item> Infos) {
		// The identity check matters: if the argument were the adapter's own list, clear() would
		// empty it before addAll copied anything.
		if (Infos != this.Infos) {
			this.Infos.clear();
			this.Infos.addAll(Infos);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Holds a row's child views so each reuse reads them from the tag instead of searching the
	 * layout again.
	 */
	private static class ViewHolder {
		public ImageView IVicon;
		public ImageView IVeventIcon;
		public TextView TVlineNumber;
		public TextView TVlineName;
		public BadgeView badge;
	}

}
