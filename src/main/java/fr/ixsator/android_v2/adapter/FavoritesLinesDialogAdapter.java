/*
 * Builds each row of a list of favorite lines. For the oFavoriteLine at a position, getView looks
 * up the full oLine in SmartmovesDB by the favorite's id. It then shows the line's number and name
 * as HTML text, and an icon picked from its transport mode. A ViewHolder kept in the row's tag
 * holds the two child views, so recycled rows skip findViewById. When a boolean resource is set,
 * the line's network name is added on a second line.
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
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFavoriteLine;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.HtmlEscaper;
import fr.ixsator.android_v2.tool.Picture;

import java.util.List;

public class FavoritesLinesDialogAdapter extends ArrayAdapter<oFavoriteLine> {
	
	private Context context;
	private SmartmovesDB DB;
	private final LayoutInflater inflator;

    public FavoritesLinesDialogAdapter(Context context, int textViewResourceId, List<oFavoriteLine> favorites) {
        super(context, textViewResourceId, favorites);
        
        this.context = context;
        // The database handle is fetched once here and reused for every line and network lookup in
        // getView.
        DB = G.app.getDB();
        inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		oFavoriteLine favoriteLine = getItem(position);
		// Each bind queries the database again, so scrolling costs one line lookup per row shown,
		// plus one network lookup when that option is on.
		oLine line = (oLine) DB.getLine(favoriteLine.getId());
		
		// reuse views
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so a new one is inflated and its
		// views are cached in a ViewHolder set as its tag. Otherwise the holder tagged earlier is
		// read back.
		if (rowView == null) {
		   rowView = inflator.inflate(R.layout.line__activity_favorites_display, null);
		   
		   // configure view holder
		   ImageView ivIcon = (ImageView) rowView.findViewById(R.id.line_activity_display_iv_icon);
		   TextView tv_line_title = (TextView) rowView.findViewById(R.id.line_activity_display_tv_title);
		   viewHolder = new ViewHolder();
		   viewHolder.tv_line_title = tv_line_title;
		   viewHolder.iv_icon = ivIcon;
		   rowView.setTag(viewHolder);
		} else {
		  viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// The name is HTML-escaped because the whole string goes through Html.fromHtml. The number
		// is then put in front in bold: number "12" and name "Gare" give "<b>12</b>. Gare".
		String lineName = HtmlEscaper.escapeHtml(line.getName());
		
		if (line.getNumber().length() > 0) {
			lineName = "<b>" + line.getNumber() + "</b>. "+lineName;
		}
		
		if(context.getResources().getBoolean(R.bool.specific_project_favorites_show_lines_networks))
		{
			oNetwork network = (oNetwork)(DB.getNetwork(line.getNetworkId()));
			if (network != null) {
				lineName = lineName + "<br>"+ network.getName();
			}
		}
		
		viewHolder.tv_line_title.setText(Html.fromHtml(lineName));
		int transportMode_PictureID = Picture.getPictureByTransportModeById(context, line.getTransportModeId());
		// An id of 0 or less means no picture matched. The image view then keeps whatever it
		// showed before, from the layout or from the row's earlier use.
		if (transportMode_PictureID > 0) {
			viewHolder.iv_icon.setImageResource(transportMode_PictureID);
		}
		return rowView;
	}
	
	private static class ViewHolder {
		public TextView tv_line_title;
		public ImageView iv_icon;
	}
}
