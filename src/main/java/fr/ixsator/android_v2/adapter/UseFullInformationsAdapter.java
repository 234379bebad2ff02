/*
 * Binds each oUsefullInformation item to a recycled row whose image, title and description views
 * are kept in a ViewHolder tag. An image id of 0 hides the image view; any other id shows that
 * resource.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oUsefullInformation;

import java.util.List;

/**
 * Useful information list (items are oUsefullInformation): one entry per row with its image, its title and its description.
 */
public class UseFullInformationsAdapter extends ArrayAdapter<Object> {

	private final LayoutInflater inflator;
	/**
	 * The resource given to ArrayAdapter is also the row layout inflated by getView.
	 */
	private final int layoutResId;

	public UseFullInformationsAdapter(Context context, int resource, List<Object> informations) {
		super(context, resource, informations);
		this.layoutResId = resource;
		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflator.inflate(layoutResId, null);
			holder = new ViewHolder();
			holder.iv_image = (ImageView) convertView.findViewById(R.id.usefullinformations_display_iv_image);
			holder.tv_title = (TextView) convertView.findViewById(R.id.usefullinformations_display_tv_title);
			holder.tv_description = (TextView) convertView.findViewById(R.id.usefullinformations_display_tv_description);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every item must be an oUsefullInformation, since the cast is made without a check.
		oUsefullInformation information = (oUsefullInformation) getItem(position);
		holder.tv_title.setText(information.getTitle());
		holder.tv_description.setText(information.getDescription());
		// 0 means the entry has no image.
		if (information.getImage() != 0) {
			holder.iv_image.setImageResource(information.getImage());
			// Needed because a recycled row may come from an entry without an image, whose image
			// view was left GONE.
			holder.iv_image.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the row takes no room for the missing image.
			holder.iv_image.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		public ImageView iv_image;
		public TextView tv_title;
		public TextView tv_description;
	}
}
