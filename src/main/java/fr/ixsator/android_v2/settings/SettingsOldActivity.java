/*
 * Settings hub screen that shows a list of buttons and an options menu. Each entry opens a
 * sub-settings screen, the legal text, a contact channel or the app-store review page. Resource
 * booleans decide which sections and menu items appear, and some of them fall back to false when
 * the resource is missing. Buttons start child screens with request code 0 after setting
 * "new_intent" to null in G, and onResume deletes that key again. A child that returns RESULT_OK
 * makes this screen call finishApp(false), and back navigation removes the G entry stored under
 * this class name in onCreate.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.List;

public class SettingsOldActivity extends AppActivity {
	/**
	 * Log tag, used only by reviewUs when no activity can open the review URL.
	 */
	private static final String TAG = "SettingsActivity";

	/**
	 * Obtained in onCreate and used there to hide the title and show the up arrow.
	 */
	private ActionBar actionBar;

	/**
	 * Both this and the next field hold this activity, so the anonymous click listeners can reach
	 * it, since inside them `this` is the listener.
	 */
	private Context context;
    private Activity activity;

    private Button btn_journey;
    private Button btn_information;
    private Button btn_notification;
    private Button btn_user;
    private Button btn_price;
    private Button btn_maps;
    private Button btn_legal_policies;
    private Button btn_speech;
    private Button btn_contact;
    private Button btn_review;

    private LinearLayout ll_journeys;
    private LinearLayout ll_legal_policies;
    private LinearLayout ll_maps;
    private LinearLayout ll_price;
    private LinearLayout ll_user;
    private LinearLayout ll_speech;

    /**
     * Feature flags read from resources in onCreate; onCreateOptionsMenu reuses the legal-policies
     * and login values but reads maps, speech and price again.
     */
    private boolean journeysEnabled = false;
    private boolean legalPoliciesEnabled = false;
    private boolean mapsEnabled = false;
    private boolean priceEnabled = false;
    private boolean loginEnabled = false;
    private boolean speechEnabled = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.settings_activity);
        setTitle(R.string.accessibility_title_settings_home);
        
		context = this;
		activity = this;

        actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Stores this activity in G under its class name; onBackPressed deletes the same key.
        G.set(getClass().getName(), this);

        btn_journey = (Button) findViewById(R.id.settings_activity_btn_journey);
        btn_information = (Button) findViewById(R.id.settings_activity_btn_information);
        btn_notification = (Button) findViewById(R.id.settings_activity_btn_notification);
        btn_user = (Button) findViewById(R.id.settings_activity_btn_user);
        btn_price = (Button) findViewById(R.id.settings_activity_btn_price);
        btn_maps = (Button) findViewById(R.id.settings_activity_btn_maps);
        btn_legal_policies = (Button) findViewById(R.id.settings_activity_btn_legal_policies);
        btn_contact = (Button) findViewById(R.id.settings_activity_btn_contact);
        btn_review = (Button) findViewById(R.id.settings_activity_btn_review);
        btn_speech = (Button) findViewById(R.id.settings_activity_btn_speech);

        ll_journeys = (LinearLayout) findViewById(R.id.settings_activity_ll_journeys);
        ll_legal_policies = (LinearLayout) findViewById(R.id.settings_activity_ll_legal_policies);
        ll_maps = (LinearLayout) findViewById(R.id.settings_activity_ll_maps);
        ll_price = (LinearLayout) findViewById(R.id.settings_activity_ll_price);
        ll_user = (LinearLayout) findViewById(R.id.settings_activity_ll_user);
        ll_speech = (LinearLayout) findViewById(R.id.settings_activity_ll_speech);

        // Journeys, legal policies and login are read without a try, so these bool resources must
        // exist or NotFoundException escapes onCreate.
        journeysEnabled = getResources().getBoolean(R.bool.specific_project_journey_settings_actived);
        if(!journeysEnabled) {
            ll_journeys.setVisibility(View.GONE);
        } else {
            ll_journeys.setVisibility(View.VISIBLE);
        }
        
        legalPoliciesEnabled = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
        if(!legalPoliciesEnabled) {
            ll_legal_policies.setVisibility(View.GONE);
        } else {
            ll_legal_policies.setVisibility(View.VISIBLE);
        }

        // Defaults to false so that, if the resource is absent, the swallowed exception leaves the
        // maps section hidden.
        mapsEnabled = false;
        try {
            mapsEnabled = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
        } catch(Resources.NotFoundException ex) {
        }

        if(!mapsEnabled) {
            ll_maps.setVisibility(View.GONE);
        } else {
            ll_maps.setVisibility(View.VISIBLE);
        }

        // Same fallback as maps: a missing price resource keeps the section hidden.
        priceEnabled = false;
        try {
            priceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
        } catch(Resources.NotFoundException ex) {
        }
        if(!priceEnabled) {
            ll_price.setVisibility(View.GONE);
        } else {
            ll_price.setVisibility(View.VISIBLE);
        }

        // Same fallback for speech: a missing resource hides the section.
        speechEnabled = false;
        try {
            speechEnabled = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
        } catch(Resources.NotFoundException ex) {
        }
        if(!speechEnabled) {
            ll_speech.setVisibility(View.GONE);
        } else {
            ll_speech.setVisibility(View.VISIBLE);
        }

        loginEnabled = getResources().getBoolean(R.bool.specific_project_login_actived);
        if(!loginEnabled) {
            ll_user.setVisibility(View.GONE);
        } else {
            ll_user.setVisibility(View.VISIBLE);
        }

        btn_journey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button builds its intent through Tools.createIntentByPackage; the
                // other buttons use a plain explicit Intent.
                Intent intentSettingsJourney = Tools.createIntentByPackage(SettingsOldActivity.this, SettingsJourneyActivity.class);
                // Each button sets "new_intent" to null before launching; onResume deletes the key
                // when this screen comes back.
                G.set("new_intent", null);
                // Request code 0 is the only one onActivityResult reacts to.
                startActivityForResult(intentSettingsJourney, 0);
                // Left transition on entering a child; onBackPressed plays the matching right
                // transition.
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        btn_information.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettingsInformation = new Intent(SettingsOldActivity.this, SettingsInformationActivity.class);
                G.set("new_intent", null);
                startActivityForResult(intentSettingsInformation, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettingsNotifications = new Intent(SettingsOldActivity.this, SettingsNotificationActivity.class);
                G.set("new_intent", null);
                startActivityForResult(intentSettingsNotifications, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        btn_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettingsUser = new Intent(SettingsOldActivity.this, SettingsUserProfileActivity.class);
                G.set("new_intent", null);
                startActivityForResult(intentSettingsUser, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        btn_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettingsPrice = new Intent(SettingsOldActivity.this, SettingsPriceActivity.class);
                G.set("new_intent", null);
                startActivityForResult(intentSettingsPrice, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        btn_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button always opens SettingsMapsActivity, whereas the maps menu item chooses
                // between two screens by resource.
                Intent intentSettingsMaps = new Intent(SettingsOldActivity.this, SettingsMapsActivity.class);
                G.set("new_intent", null);
                startActivityForResult(intentSettingsMaps, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        btn_speech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSettingsSpeech = new Intent(SettingsOldActivity.this, SettingsSpeechActivity.class);
                G.set("new_intent", null);
                startActivityForResult(intentSettingsSpeech, 0);
                AnimationTool.leftTransitionAnimation(activity);
            }
        });

        btn_legal_policies.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the legal text from an HTML file bundled in the app assets, not from the
				// network.
				Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
			}
		});

        btn_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The activity is passed because contactUs starts activities and plays a
                // transition on it.
                contactUs(activity);
			}
		});

        btn_review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Uses the clicked view's context rather than the activity field.
                reviewUs(v.getContext());
			}
		});
	}

    /**
     * Picks one of three channels in order. If use_web_contact_page is true it opens
     * WebPageActivity at the contact URL, regardless of listen_actived. Otherwise, if
     * listen_actived is false, it opens an email chooser. Otherwise it opens
     * SettingsContactActivity. For example, web=false and listen=false lead to the email branch.
     */
    public static  void contactUs(Activity settingsActivity) {
        if(G.app.getResources().getBoolean(R.bool.specific_project_use_web_contact_page)) {
            // For this city we have a web page for contacts us
            String url = WsUrl.getContact();
            Intent browserIntent = Tools.createIntentByPackage(settingsActivity, WebPageActivity.class);
            // The extra key is this literal string, so WebPageActivity has to read the same text
            // to find the URL.
            browserIntent.putExtra("WebPageActivity.EXTRA_WEB_URL", url);
            settingsActivity.startActivity(browserIntent);
            AnimationTool.leftTransitionAnimation(settingsActivity);
        } else if(!G.app.getResources().getBoolean(R.bool.specific_project_listen_actived)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("message/rfc822");
            // Only the subject is URI-encoded, so spaces or '&' in it cannot break the mailto
            // query; the address string is inserted as is.
            intent.setData(Uri.parse("mailto:" + settingsActivity.getString(R.string.settings_contact_us_email) + "?subject=" + Uri.encode(settingsActivity.getString(R.string.settings_contact_us_subject))));
            // Wrapped in a chooser titled from resources, so the user picks the mail app.
            settingsActivity.startActivity(Intent.createChooser(intent, settingsActivity.getString(R.string.settings_feedback_activity_contact)));
        } else {
            IntentUtils.callExplicitIntent(settingsActivity, SettingsContactActivity.class);
        }
    }

    /**
     * Checks that some activity resolves the review URI before starting it, which avoids an
     * ActivityNotFoundException. With zero matches it only logs, and the user sees nothing.
     */
    public static void reviewUs(Context ctx) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.evaluate_application)));
        List<ResolveInfo> infos = ctx.getPackageManager().queryIntentActivities(goToMarket, 0);
        // An empty result list means no installed app handles the URI.
        if (infos.size() > 0) {
            ctx.startActivity(goToMarket);
        } else {
            Logger.getLogger().d(TAG, "No activity handling URL: " + ctx.getString(R.string.evaluate_application));
        }
    }

	@Override
	public void onResume() {
		// super.onResume runs before the log and the key removal.
		super.onResume();
		log("onResume");
        // Clears the key that was set to null before a child launch.
        G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		// Removes the entry stored in onCreate, then finishes with a right transition that mirrors
		// the left one used for children.
		G.del(getClass().getName());
		this.finish();
		AnimationTool.rightTransitionAnimation(activity);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 0 with RESULT_OK triggers the exit; other codes and results are
		// ignored.
		if(requestCode==0 && resultCode==RESULT_OK) {
			// On ferme complètement l'application (ou l'activité) si une des activités enfants s'est fermée avec cette option.
			this.finishApp(false);
		}
	}

    @Override
    protected int getMenuLayoutResId() {
            // Menu resource whose items onCreateOptionsMenu hides by id and onOptionsItemSelected
            // dispatches on.
            return R.menu.menu_settings_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Called first so the menu items exist before findItem below; its result is returned
        // unchanged.
        boolean isDisplayed = super.onCreateOptionsMenu(menu);

        // Hidden option menu
        try {
            // Reread here; if the resource is missing, the flag keeps the value set in onCreate.
            mapsEnabled = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
        } catch(Resources.NotFoundException ex) {
        }

        // Legal policies and login use the flags cached in onCreate rather than reading resources
        // again.
        if(!legalPoliciesEnabled) {
            MenuItem menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
            // Each hidden item is both disabled and made invisible. findItem must find these ids
            // in the menu, or the calls act on null.
            menuLegalPolicies.setEnabled(false);
            menuLegalPolicies.setVisible(false);
        }

        if(!mapsEnabled) {
            MenuItem menuMaps = menu.findItem(R.id.settings_maps);
            menuMaps.setEnabled(false);
            menuMaps.setVisible(false);
        }

        try {
            // Same reread-with-fallback as maps: on a missing resource the value from onCreate
            // stays.
            speechEnabled = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
        } catch(Resources.NotFoundException ex) {
        }
        if(!speechEnabled) {
            MenuItem menuSpeech = menu.findItem(R.id.settings_speech);
            menuSpeech.setEnabled(false);
            menuSpeech.setVisible(false);
        }

        if(!loginEnabled) {
            MenuItem menuUser = menu.findItem(R.id.settings_user);
            menuUser.setEnabled(false);
            menuUser.setVisible(false);
        }

        try {
            priceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
        } catch(Resources.NotFoundException ex) {
        }
        if(!priceEnabled) {
            MenuItem menuPrice = menu.findItem(R.id.settings_price);
            menuPrice.setEnabled(false);
            menuPrice.setVisible(false);
        }
        return isDisplayed;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True for every id handled here; only unknown ids defer to super, whose result is
        // returned.
        boolean res = true;
        int id = item.getItemId();
        if (id == R.id.menu_exit_application) {
            // Called without arguments here, unlike the finishApp(false) call in onActivityResult.
            finishApp();
        } else if (id == R.id.settings_journey) {
            // Menu navigation goes through IntentUtils without a request code, so these children
            // never reach onActivityResult or set "new_intent".
            IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
        } else if (id == R.id.settings_information) {
            IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
        } else if (id == R.id.settings_notification) {
            IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
        } else if (id == R.id.settings_user) {
            IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
        } else if (id == R.id.settings_price) {
            IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
        } else if (id == R.id.settings_opinion) {
            reviewUs(this);
        } else if (id == R.id.settings_contact) {
            contactUs(this);
        } else if (id == R.id.settings_maps) {
            // Read without a try, so this resource must exist when the maps item is chosen. true
            // opens the JSON-based maps screen.
            if(getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) {
                IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
            } else  {
                IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
            }
        } else if (id == R.id.settings_speech) {
            IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
        } else if (id == R.id.settings_legal_policies) {
            Legend.show(context, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
        } else if (id == R.id.share) {
            // Shares an image of the root view of the whole window, with a subject and message
            // from resources.
            Sharer.shareViewAsImage(this, this.findViewById(android.R.id.content).getRootView(),
                    this.getString(R.string.share_standard_subject), this.getString(R.string.share_standard_message));
        } else if (id == R.id.refresh) {
            // Nothing!
        } else if (id == R.id.settings) {
            // Opens SettingsActivity, a different class from this one.
            IntentUtils.callExplicitIntent(this, SettingsActivity.class);
        } else if (id == R.id.welcome_screen) {
            // Clears activities through G.app, then opens HomeActivity, passing true to
            // callExplicitIntent.
            G.app.clearAllActivities();
            IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
        } else {
            res = super.onOptionsItemSelected(item);
        }

        return res;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
            boolean res;

            // The back key goes through onBackPressed so the G entry is removed and the right
            // transition plays; every other key goes to super.
            switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    // Returning true marks the back key as consumed, so the default back handling
                    // does not also run.
                    res = true;
                    break;
            default:
                    res = super.onKeyDown(keycode, e);
                    break;
            }

            return (res);
    } 
}
