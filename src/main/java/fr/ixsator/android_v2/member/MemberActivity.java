/*
 * Entry screen with register, log-in and skip choices. Each choice is a layout view with a shared
 * touch and key listener that highlights it and launches an activity. Register and log-in start
 * sub-activities for result with request code 0, and onActivityResult then turns code 120 into a
 * home launch as JUST_REGISTERED and 130 into a home launch as LOGGED_IN. Skip makes sure a
 * no-login user exists and then goes home as LOGGED_OUT. The activity registers itself in G under
 * its class name and removes itself before it finishes. The "new_intent" key is set before each
 * launch and deleted in onResume.
 */
package fr.ixsator.android_v2.member;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

public class MemberActivity extends AppActivity
{
	private static final String TAG = MemberActivity.class.getSimpleName();

	private Context context;
	private Activity activity;

	private ActionBar actionBar;

	/**
	 * The same listener handles touch and key input. The spoken description fills the button
	 * template with the title's text, so textViewId must name a TextView.
	 */
	private void setupButton(int buttonLikeViewId, int textViewId,
	        ButtonListener buttonListener)
	{
		View buttonLikeView = findViewById(buttonLikeViewId);
		buttonLikeView.setOnTouchListener(buttonListener);
		buttonLikeView.setOnKeyListener(buttonListener);
		buttonLikeView.setContentDescription(context.getString(
		        R.string.accessibility_template_button,
		        ((TextView) findViewById(textViewId)).getText()));

	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_activity);
		
		context = this;
		activity = this;

		// Written on every creation of this screen.
		SettingsManager.saveBoolean(context, "isFirstLogin", true);

		// Removed again at each finish below.
		G.set(this.getClass().getName(), this);

		setupButton(R.id.member_activity_rl_register,
		        R.id.member_activity_tv_register_title, new ButtonListener(
		                MemberRegisterActivity.class,
		                R.id.member_activity_rl_register, null));

		setupButton(R.id.member_activity_rl_login,
		        R.id.member_activity_tv_login_title, new ButtonListener(
		                MemberLoginActivity.class, R.id.member_activity_rl_login,
		                null));

		// The skip choice finishes this screen instead of waiting for a result. Its extras are
		// built once, at creation, with the LOGGED_OUT state.
		setupButton(
		        R.id.member_activity_rl_skip,
		        R.id.member_activity_tv_skip_title,
		        new FinishingButtonListener(HomeActivity.class,
		                R.id.member_activity_rl_skip, new MemberSyncHelper(
		                        this, MemberSyncHelper.ConnectionState.LOGGED_OUT)
		                        .saveStateInBundle(null))
		        {

			        @Override
			        protected void preprocess()
			        {
				        // Runs before each launch. A no-login user is inserted only when no user
				        // exists yet.
				        oUser user = G.app.getUser_2();
				        if (user == null)
				        {
					        G.app.insertUserNoLogin();
					        Logger.getLogger().d(TAG, "No login user created");
				        }
			        }
		        });
	}

	@Override
	public void onResume()
	{
		super.onResume();
		log("onResume");
		// Clears the key set before a launch once this screen shows again.
		G.del("new_intent");
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
	        Intent data)
	{
		// Result of sub-activities
		if (requestCode == 0)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// A plain OK result calls finishApp(false) instead of going home.
				finishApp(false);
			}
			// Success
			else if (resultCode == 120 || resultCode == 130)
			{
				Intent intentHome = Tools.createIntentByPackage(context,
				        HomeActivity.class);
				intentHome.putExtras(new MemberSyncHelper(this,
				        resultCode == 120 ? MemberSyncHelper.ConnectionState.JUST_REGISTERED
				                : MemberSyncHelper.ConnectionState.LOGGED_IN)
				        .saveStateInBundle(null));
				G.set("new_intent", null);
				startActivity(intentHome);
				AnimationTool.leftTransitionAnimation(activity);

				// Unregisters before finishing, so G keeps no reference to a finished activity.
				G.del(this.getClass().getName());
				finish();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finishApp();
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event)
	{
		boolean bRes = true;

		switch (keycode)
		{
		// Menu is consumed and ignored, back goes to finishApp, and other keys get the default
		// handling.
		case KeyEvent.KEYCODE_MENU:
			break;

		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			break;

		default:
			bRes = super.onKeyDown(keycode, event);
		}

		return bRes;
	}

	// Popup

	private void showStatusPopup(final Context context, Point p)
	{
		LayoutInflater layoutInflater = (LayoutInflater) context
		        .getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.home_popup_menu, null);

		// Hide settings
		View itemSettings = layout.findViewById(R.id.home_popup_menu_ll_settings);
		itemSettings.setVisibility(View.GONE);

		// Hide divider
		View itemDivider = layout.findViewById(R.id.home_popup_menu_ll_divider);
		itemDivider.setVisibility(View.GONE);

		// Kept in a field so the key listener and onBackPressed(View) can dismiss it.
		changeStatusPopUp = new PopupWindow(context);
		changeStatusPopUp.setContentView(layout);
		changeStatusPopUp
		        .setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		changeStatusPopUp
		        .setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		changeStatusPopUp.setFocusable(true);
		changeStatusPopUp.getContentView().setFocusableInTouchMode(true);
		changeStatusPopUp.getContentView().setOnKeyListener(
		        new View.OnKeyListener()
		        {

			        @Override
			        public boolean onKey(View v, int keyCode, KeyEvent event)
			        {
				        boolean bRes = false;

				        switch (keyCode)
				        {
				        case KeyEvent.KEYCODE_MENU:
					        // Dismisses only on key down and consumes that event.
					        if (event.getAction() == KeyEvent.ACTION_DOWN)
					        {
						        changeStatusPopUp.dismiss();
						        bRes = true;
					        }
					        break;

				        default:
					        break;
				        }

				        return bRes;
			        }
		        });

		int OFFSET_X = -20;
		int OFFSET_Y = 24;

		changeStatusPopUp.setBackgroundDrawable(new BitmapDrawable());

		changeStatusPopUp.showAtLocation(layout, Gravity.NO_GRAVITY, p.x
		        + OFFSET_X, p.y + OFFSET_Y);
	}

	private PopupWindow changeStatusPopUp;

	/**
	 * Highlights the view on touch down and launches on touch up only if a down came first. Any
	 * other action except a move clears the highlight. Enter or D-pad center released also
	 * launches.
	 */
	private class ButtonListener implements View.OnTouchListener, View.OnKeyListener
	{
		protected Class<? extends Activity> launchedActivityClass;
		private boolean bItemTouched = false;
		Bundle extras;
		private View view;

		ButtonListener(Class<? extends Activity> launchedActivityClass,
		        int viewId, Bundle extras)
		{
			this.launchedActivityClass = launchedActivityClass;
			// Looked up at construction, so listeners must be created after setContentView.
			this.view = findViewById(viewId);
			this.extras = extras;
		}

		protected void preprocess()
		{
		};

		protected void startActivity()
		{
			Intent intent = new Intent(MemberActivity.this,
			        launchedActivityClass);
			if (extras != null)
			{
				intent.putExtras(extras);
			}

			G.set("new_intent", null);
			// The request code 0 is the one onActivityResult checks.
			MemberActivity.this.startActivityForResult(intent, 0);
			AnimationTool.leftTransitionAnimation(activity);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				view.setBackgroundColor(context.getResources().getColor(
				        R.color.background_touch));
				bItemTouched = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_UP)
			{
				view.setBackgroundColor(Color.TRANSPARENT);

				if (bItemTouched)
				{
					preprocess();
					startActivity();
					bItemTouched = false;
				}
			}
			else if (event.getAction() != MotionEvent.ACTION_MOVE)
			{
				view.setBackgroundColor(Color.TRANSPARENT);
				bItemTouched = false;
			}

			// consume event
			return true;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean bResult = false;
			// On key pressed
			if (event.getAction() == KeyEvent.ACTION_UP
			        && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER))
			{
				// Start associated activity
				preprocess();
				startActivity();
				bResult = true;
			}
			return bResult;
		}
	}

	/**
	 * Starts the activity without a result and closes this screen, so onActivityResult is never
	 * reached for it.
	 */
	private class FinishingButtonListener extends ButtonListener
	{
		FinishingButtonListener(Class<? extends Activity> launchedActivityClass,
		        int viewId, Bundle extras)
		{
			super(launchedActivityClass, viewId, extras);
		}

		@Override
		protected void startActivity()
		{
			Intent intent = Tools.createIntentByPackage(
			        MemberActivity.this.context, launchedActivityClass);
			if (extras != null)
			{
				intent.putExtras(extras);
			}

			G.set("new_intent", null);
			MemberActivity.this.startActivity(intent);
			AnimationTool.leftTransitionAnimation(activity);

			// Unregisters before finishing, as onActivityResult does.
			G.del(MemberActivity.this.getClass().getName());
			MemberActivity.this.finish();
		}
	}

	/**
	 * showStatusPopup must have run first, because changeStatusPopUp is null until then.
	 */
	public void onBackPressed(View v)
	{
		changeStatusPopUp.dismiss();
		onBackPressed();
	}
}
