/*
 * Fills the navigation drawer rows, each with a title and an icon taken from an oItemDrawer at the
 * same position in itemsList. Square icons wider than 160 pixels are scaled down to 160 by 160
 * before display.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oItemDrawer;
import fr.ixsator.android_v2.tool.Resizer;

import java.util.ArrayList;

public class DrawerItemAdapter extends ArrayAdapter<oItemDrawer> {

	private ArrayList<oItemDrawer> itemsList;
	private int viewRes;
	private Context context;
	private Resources res;

	/**
	 * textViewResourceId is used as the layout inflated for each row, not as a TextView id.
	 */
	public DrawerItemAdapter(Context context, int textViewResourceId, ArrayList<oItemDrawer> objects) {
		super(context, textViewResourceId, objects);
		this.itemsList = objects;
		this.context = context;
		this.viewRes = textViewResourceId;
		this.res = context.getResources();
	}
	
   
	/**
     * Return the view of the list according to graphical element of the drawer menu item. 
     * The view contains only the text view and the img view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView icon;
        TextView title;
    	View view = convertView;

    	// A view is inflated only when none is recycled; text and icon are set for this position
    	// either way.
    	if (view == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(viewRes, parent, false);
    	}
            oItemDrawer i = itemsList.get(position);
            
            // A null item leaves the row's views as they were, which for a recycled row means the
            // previous item's text and icon.
            if (i != null) {
            	title = (TextView) view.findViewById(R.id.drawer_item_text);
            	String nameItem = i.getNameItem();
            	title.setText(nameItem);
            	
            	icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
            	int img = i.getImgItem();
            	icon.setImageDrawable(res.getDrawable(img));
            	
            	// The cast requires the item's drawable to be a BitmapDrawable; any other drawable
            	// type throws a ClassCastException here.
            	Bitmap bd = ((BitmapDrawable)icon.getDrawable()).getBitmap();
            	
            	// For example, a 192 by 192 bitmap is resized to 160 by 160. A 192 by 128 one, or
            	// a square of 160 or less, is left as is.
            	if(bd.getWidth() == bd.getHeight() && bd.getWidth() > 160) {
            		int parentWidth = 160;
            		int parentHeight = 160;
            		
            		Resizer.resizeImageObject(icon, bd, parentWidth, parentHeight);	
            	}
            	
            }
    	
    	return view;
    }
    
    /**
     * Returns the size of the same list; because the name is lowercase, this does not override
     * ArrayAdapter's getCount.
     */
    public int getcount(){
    	return this.itemsList.size();
    }

}
