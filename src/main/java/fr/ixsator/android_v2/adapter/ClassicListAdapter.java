/*
 * Displays list rows from maps holding a title, a text and an optional icon. getView inflates its
 * own row layout and binds the three values by hand; the from/to mapping given to the
 * SimpleAdapter constructor is not used by this getView.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.tool.Resizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassicListAdapter extends SimpleAdapter
{
    private Context context;

    private final LayoutInflater inflator;

    public ClassicListAdapter(Context context, List<? extends Map<String,?>> data,
                              int resource, String[] from, int[] to)
    {
        super(context, data, resource, from, to);
        this.context = context;
        inflator = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }


    /**
     * Reuses a recycled row when offered, else inflates a new one, then looks up and rebinds every
     * child view on each call.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = inflator.inflate( R.layout.classic_list_display, null );
        }


        // Each item must be a HashMap whose "Title", "Text" and "Icon" values are Strings; any
        // other type throws ClassCastException here or below.
        HashMap<String, Object> data = (HashMap<String, Object>)getItem(position);

        TextView TVtitle = (TextView)convertView.findViewById(R.id.classic_list_display_tv_title);
        TextView TVtext = (TextView)convertView.findViewById(R.id.classic_list_display_tv_text);
        ImageView IVicon = (ImageView)convertView.findViewById(R.id.classic_list_display_iv_select);

        TVtitle.setText((String)data.get("Title"));
        TVtext.setText((String)data.get("Text"));

        String sIcon = (String)data.get("Icon");

        // "Icon" must be non-null; an empty string means no icon, otherwise it is a drawable
        // resource id in decimal. With no icon, the row's image is cleared.
        if (sIcon.length() > 0)
        {
            IVicon.setImageResource(Integer.parseInt(sIcon));
            // Scales the image by a 0.05 factor; the cast requires the icon resource to be a
            // bitmap drawable.
            Resizer.resizeImageObject(IVicon, ((BitmapDrawable)IVicon.getDrawable()).getBitmap(), 0.05);
        }
        else
        {
            IVicon.setImageDrawable(null);
        }

        return convertView;
    }
}
