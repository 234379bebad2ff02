/*
 * Removes a favorite row from a list when its control is clicked. It does this only when
 * FavoriteOnClickController reports that favorites are available. The row first slides out, and
 * the clicked view's tag is taken as the favorite to remove. When the animation ends, the item
 * leaves the adapter and the favorite removes itself from the database and shows a toast. The
 * given action button is clicked at once, without waiting for the animation.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class UnFavoriteOnClickListener<T extends oFavorite> implements View.OnClickListener {

	private final Context context;
	private final View convertView;
	private final Button buttonAction;
	private final ArrayAdapter<T> arrayAdapter;

	private final SmartmovesDB smartmovesDB;

	public UnFavoriteOnClickListener(Context context, ArrayAdapter<T> arrayAdapterFavorite, View convertView, Button buttonAction)
	{
		this.context = context;
		this.convertView = convertView;
		this.buttonAction = buttonAction;
		this.smartmovesDB = G.app.getDB();
		this.arrayAdapter = arrayAdapterFavorite;
	}

	@Override
	public void onClick(View v)
	{
		final FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
		if(favoriteOnClickController.isFavoriteAvailable(context))
		{
			// The clicked view's tag must hold the favorite object. A tag that is not an oFavorite
			// fails this cast at runtime.
			@SuppressWarnings("unchecked")
			final T favorite = (T) v.getTag();
			
			convertView.startAnimation(createSlideAnimation(favorite));
			
			buttonAction.callOnClick();
		}
	}

	private Animation createSlideAnimation(final T favorite)
	{
		// The duration string resource must parse as an integer in milliseconds, or parseInt
		// throws.
		final int slideDuration = Integer.parseInt(context.getString(R.string.Animation_Slide_View_Duration));
		final Animation slide = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
		slide.setDuration(slideDuration);
		slide.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The row is removed from the adapter only after the slide has finished, so the
				// animation plays on a view that is still bound.
				arrayAdapter.remove(favorite);
				
				favorite.removeFavoriteWithToast(UnFavoriteOnClickListener.this.context, G.app.getDB());
			}
		});	

		return slide;
	}
}
