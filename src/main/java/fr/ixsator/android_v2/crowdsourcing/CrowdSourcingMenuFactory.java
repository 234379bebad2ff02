/*
 * Inflates a menu whose saved-events item has an action view and attaches a count badge to its
 * icon; tapping the icon opens the saved-event list. The badge shows how many events the database
 * returns as not submitted. updateCrowdSourcingBadge sends that same count as a local broadcast.
 * It reads the static context, so a factory must be constructed before it is called.
 */
package fr.ixsator.android_v2.crowdsourcing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.readystatesoftware.viewbadger.BadgeView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

public class CrowdSourcingMenuFactory {

	public final static String		BROADCAST_CROWD_SOURCING_BADGE_UPDATE	= "BROADCAST_CROWD_SOURCING_BADGE_UPDATE";
	public final static String		CROWD_SOURCING_NB_BADGE				= "nbBadgeUserSourcing";

	private MenuInflater 			mInflater 				= null;
	private int 					mLayout 				= 0;
	private int 					mMenuItemId 			= 0;
	private Menu 					mMenu 					= null;
	/**
	 * This field is static and shared by all instances, and each new factory overwrites it.
	 * updateCrowdSourcingBadge uses whichever context was set last.
	 */
	private static Context 			context;
	private ImageView 				mImgMessagesIcon;
	private BadgeView 				mCrowdSourcingBadge;
	private MenuItem 				mSavedEventItem;

	public CrowdSourcingMenuFactory (Context _context, MenuInflater inflater, int menuId, int menuItemId) {
		context = _context;
		mInflater = inflater;
		mLayout = menuId;
		mMenuItemId = menuItemId;
	}

	/**
	 * The imgMessagesIcon and savedEventItem arguments are replaced after inflation; only
	 * crowdSourcingBadge is reused, which avoids creating a second badge on the same icon. The
	 * method returns that argument unchanged, possibly null, when the action view has no
	 * notification image.
	 */
	public BadgeView createMenu(Menu menu,ImageView imgMessagesIcon, BadgeView crowdSourcingBadge, MenuItem savedEventItem) {
		mImgMessagesIcon = imgMessagesIcon;
		mCrowdSourcingBadge = crowdSourcingBadge;
		mSavedEventItem = savedEventItem;
		mMenu = menu;
		mInflater.inflate(mLayout, mMenu);
		// getActionView() is dereferenced directly, so the menu layout must contain mMenuItemId
		// with an action view.
		mSavedEventItem = mMenu.findItem(mMenuItemId);
		if (mSavedEventItem.getActionView().findViewById(R.id.actionbar_notifcation_imageview) != null) {
			mImgMessagesIcon = (ImageView) mSavedEventItem.getActionView().findViewById(R.id.actionbar_notifcation_imageview);
			mImgMessagesIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The click animation is set on both the icon and its parent before the list
					// activity starts.
					view.setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.button_clicked));
					((View)view.getParent()).setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.button_clicked));
					Intent explicitIntent = new Intent(context, CrowdSourcingEventSavedListActivity.class);
					context.startActivity(explicitIntent);
				}
			});
			if (mCrowdSourcingBadge==null){
				mCrowdSourcingBadge = new BadgeView(context, mImgMessagesIcon);
				mCrowdSourcingBadge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
				mCrowdSourcingBadge.setBadgeMargin(5);
				mCrowdSourcingBadge.setTextSize(12);	
			}
			// The count is read once, when the menu is built; later changes reach the badge only
			// through the broadcast sent below.
			mCrowdSourcingBadge.setText(String.valueOf(G.app.getDB().getAllUserSourcingEventsNotSubmitted().size()));
			mCrowdSourcingBadge.show();	
		}
		return mCrowdSourcingBadge;
	}
	
	public static void updateCrowdSourcingBadge() {
		// Nothing is broadcast when the settings_crowd_sourcing_enable flag is false.
		if (context.getResources().getBoolean(R.bool.settings_crowd_sourcing_enable)) {
			Intent intent = new Intent(BROADCAST_CROWD_SOURCING_BADGE_UPDATE);
			intent.putExtra(CROWD_SOURCING_NB_BADGE, G.app.getDB().getAllUserSourcingEventsNotSubmitted().size());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}
}
