/*
 * Feedback screen with two buttons. Contact opens a chooser for a mailto intent with a prefilled
 * address and encoded subject, and review opens the URI from a string resource. The screen
 * registers itself in G under its class name on create, removes that entry on back, and removes
 * new_intent on each resume. The options menu opens other settings screens, shares a screenshot,
 * exits, or returns to the home screen.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Sharer;

public class SettingsFeedbackActivity extends AppActivity {

	private Context context;
	/**
	 * Holds this activity; onBackPressed passes it to the transition animation.
	 */
	private Activity activity;
	private ActionBar actionBar;
	
	//BUTTONS
	private Button btn_review;
	private Button btn_contact;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		/* call super with save instance state */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings__feedback_activity);
		context = this;
		activity = this;
		
		actionBar = getActionBar(); 
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);

		// Paired with the G.del in onBackPressed, which removes this entry when leaving by back.
		G.set(getClass().getName(), this); // current
		
		init();
		
	}
	
	private void init() {
		initComponents();
	}
	
	private void initComponents() {
		//CONTACT
		this.btn_contact = (Button) this.findViewById(R.id.settings_feedback_activity_btn_contact);
		btn_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The mailto URI carries the address from a resource. The subject is passed
				// through Uri.encode so spaces and symbols stay inside the query part.
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				intent.setType("message/rfc822");
				intent.setData(Uri.parse("mailto:"+getString(R.string.settings_contact_us_email)
					+"?subject="+Uri.encode(getString(R.string.settings_contact_us_subject))));
				startActivity(Intent.createChooser(intent, getString(R.string.settings_feedback_activity_contact)));
			}
		});
		
		//REVIEW
		this.btn_review = (Button) this.findViewById(R.id.settings_feedback_activity_btn_review);
		btn_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.evaluate_application)));
				startActivity(goToMarket);
			}
		});
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		this.log("onResume");
		// Removes any new_intent entry each time the screen comes back to the foreground.
		G.del("new_intent");  // !! (invariant)
	}
	
	@Override
    public void onBackPressed() {
		// Removes the entry added in onCreate before finishing, then plays the right-side
		// transition on the stored activity.
		G.del(getClass().getName()); // !! (invariant)
		finish();
		AnimationTool.rightTransitionAnimation(activity);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {            
            if(resultCode == Activity.RESULT_OK) {
            	finishApp(false);
            }
		}
	}
	
	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		/* Identify which item was hit */
		int id = item.getItemId();
		if(id == R.id.menu_exit_application) {
			this.finishApp();
		}
		else if(id == R.id.settings_journey) {
			IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
		}
		else if(id == R.id.settings_information) {
			IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
		}
		else if(id == R.id.settings_notification) {
			IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
		}
		else if(id == R.id.settings_user) {
			IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
		}
		else if(id == R.id.settings_price) {
			IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
		}
		else if(id == R.id.settings_opinion) {
			SettingsActivity.reviewUs(this);
		}
		else if(id == R.id.settings_contact) {
			SettingsActivity.contactUs(this);
		}
		else if(id == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		}
		else if(id == R.id.refresh) {
			//do nothing
		}
		else if(id == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		}else if(id == R.id.welcome_screen) {
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		}
		else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean result = true;
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				onBackPressed();
				break;
			default:
				result = super.onKeyDown(keycode, event);
				break;
		}
		return result;
	}

}
