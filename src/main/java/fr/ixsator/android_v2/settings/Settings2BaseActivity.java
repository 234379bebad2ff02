/*
 * Builds settings screens from a layout whose root view holds children with ids prefixed
 * "settings2_item_", deriving each item's title, info text and click target from resource names
 * built from the item id. Subclasses call initActivity from onCreate. It sets the layout and title
 * from its arguments or the intent extras, wires the items through initItems, then lets
 * processPath auto-navigate down a dotted path. Clicking an item first offers its id to
 * handleActionForId. When that returns false, launchActivityForId resolves a target activity and
 * starts it for result with request code 0. onActivityResult closes the app when a child returns
 * RESULT_OK, and backs out of this screen in path mode.
 */
package fr.ixsator.android_v2.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AccessibilityHelper;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.ws.WsUrl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Settings2BaseActivity extends AppActivity {

	private static final String TAG = Settings2BaseActivity.class.getSimpleName();
	protected static final String INTENT_EXTRA_TITLE = "title";
	protected static final String INTENT_EXTRA_LAYOUT = "layout";
	public static final String INTENT_EXTRA_PATH = "path";
	
	/**
	 * Set by processPath once a non-empty path arrives; it makes onActivityResult leave this
	 * screen after the launched child returns, so path navigation does not stop on intermediate
	 * screens.
	 */
	private boolean runInPathMode = false;

	/**
	 * Subclass hook: return true when the item was handled in place; false makes the caller launch
	 * an activity for the id.
	 */
	protected boolean handleActionForId(String id) {
		return false;
	}
	
	/**
	 * Returning null makes launchActivityForId use the id itself when building the layout name
	 * "settings2_<name>_activity".
	 */
	protected String getLayoutNameForId(String id) {
		return null;
	}
	
	/**
	 * Applied to every item title in both initItems and refreshItems.
	 */
	protected String processTextForId(String text, String id) {
		return text;
	}

	/**
	 * Supplies text for the optional secondary view settings2_item_tv_text2, and is called only
	 * when an item contains that view.
	 */
	protected String getInfoForId(String id) {
		return null;
	}
	
	/**
	 * Called right after the info text is set, so a subclass can attach behaviour to the info
	 * view.
	 */
	protected void clickInfo(String id, View v) {
	}
	
	/**
	 * Returning null lets launchActivityForId look the class name up in string resources.
	 */
	protected Class<?> getActivityClassForId(String id) {
		return null;
	}
	
	/**
	 * The class is resolved in order: subclass override, then a fully qualified name in string
	 * "settings2_item_activity_<id>", then Settings2DefaultActivity. For id "history" with no
	 * override, the child gets layout "settings2_history_activity" and title
	 * "settings2_item_title_history". getIdentifier yields 0 for a missing resource, so either
	 * extra can be 0.
	 */
	private void launchActivityForId(String id, String path) {
		Class<?> activityClazz = getActivityClassForId(id);
		if (activityClazz == null) {
			int activtyClassNameId = getResources().getIdentifier("settings2_item_activity_" + id, "string", getPackageName());
			if (activtyClassNameId > 0) {
				String activityClassName = getString(activtyClassNameId);
				try {
					activityClazz = Class.forName(activityClassName);
				} catch (ClassNotFoundException e) {
					// Falls back to the default settings activity when the class cannot be found.
					Logger.getLogger().e(TAG, "Activity class not found", e);
					activityClazz = Settings2DefaultActivity.class;
				}
			} else {
				activityClazz = Settings2DefaultActivity.class;
			}
		}
		final Intent intent = new Intent(this, activityClazz);
		G.set("new_intent", null);
		Bundle bundle = new Bundle();
		final String layoutName = getLayoutNameForId(id);
		final int layoutId = getResources().getIdentifier("settings2_" + (layoutName == null ? id : layoutName) + "_activity", "layout", getPackageName());
		bundle.putInt(INTENT_EXTRA_LAYOUT, layoutId);
		bundle.putInt(INTENT_EXTRA_TITLE, getResources().getIdentifier("settings2_item_title_" + id, "string", getPackageName()));
		if (path != null) {
			bundle.putString(INTENT_EXTRA_PATH, path);
		}
		intent.putExtras(bundle);
		// Request code 0 is what onActivityResult checks to recognise a child settings screen.
		startActivityForResult(intent, 0);
        AnimationTool.leftTransitionAnimation(Settings2BaseActivity.this);
	}
	
	/**
	 * Rewrites only the titles, by the same id and resource rules as initItems. It is meant for
	 * use after state read by processTextForId changes. Every direct child of the root needs a
	 * resource id, since getResourceEntryName throws for a view without one.
	 */
	protected void refreshItems() {
		final ViewGroup root = (ViewGroup) findViewById(R.id.settings2_root_view);
		for(int i=0; i<root.getChildCount(); i++) {
			final View v = root.getChildAt(i);
			final String resourceName = getResources().getResourceEntryName(v.getId());
			final String prefix = "settings2_item_";
			if (resourceName.startsWith(prefix)) {
				final String itemId = resourceName.substring(prefix.length());
				final TextView tv = (TextView) v.findViewById(R.id.settings2_item_tv_text);
				final int textId = getResources().getIdentifier("settings2_item_title_" + itemId, "string", getPackageName());
				// getString throws when textId is 0, so each item needs a
				// "settings2_item_title_<id>" string.
				tv.setText(processTextForId(getString(textId), itemId));
			}
		}
	}
	
	/**
	 * Collects "name:true" or "name:false" pairs from a String tag. For example, tag
	 * "isHeader:true foo:false" yields {isHeader=true, foo=false}. Text that does not match is
	 * ignored, and a null or non-String tag gives an empty map.
	 */
	private Map<String, Boolean> getFlags(View v) {
		final Map<String, Boolean> flags = new HashMap<String, Boolean>();
		if (v.getTag() != null && v.getTag() instanceof String) {
			final Pattern flag = Pattern.compile("(\\w+):(true|false)", 0);
			final Matcher m = flag.matcher((String)v.getTag());
			while (m.find()) {
				flags.put(m.group(1), Boolean.parseBoolean(m.group(2)));
			}
			Logger.getLogger().d(TAG, "Flags: " + flags);
		}
		return flags;
	}
	
	private boolean isHeader(View v) {
		final Map<String, Boolean> flags = getFlags(v);
		// The containsKey check keeps a missing flag from unboxing a null Boolean.
		return flags.containsKey("isHeader") && flags.get("isHeader") == true;
	}
	
	/**
	 * The post-processor class named in string "settings2_item_post_processor" is created once per
	 * call and used for every item. Each prefixed child then gets its title, info text, click
	 * listener and section-aware post-processing. Finally, accessibility selection goes to the
	 * first focusable child.
	 */
	private void initItems() {
		Settings2IItemProstProcessor itemPostProcessor = null;
		final int itemPostProcessorClassId = getResources().getIdentifier("settings2_item_post_processor", "string", getPackageName());
		if (itemPostProcessorClassId > 0) {
			final String itemPostProcessorClassName = getString(itemPostProcessorClassId);
			try {
				// newInstance needs a public no-argument constructor. Any failure, including a
				// class not implementing the interface, is logged and leaves the processor null,
				// so items are set up without it.
				itemPostProcessor = (Settings2IItemProstProcessor) Class.forName(itemPostProcessorClassName).newInstance();
				Logger.getLogger().d(TAG, "Succesfully instanciate " + itemPostProcessorClassName + " item post processor");
			} catch (Exception e) {
				Logger.getLogger().e(TAG, itemPostProcessorClassName + " item post processor instantiation failure", e);
			}
		}
		final ViewGroup root = (ViewGroup) findViewById(R.id.settings2_root_view);
		for(int i=0; i<root.getChildCount(); i++) {
			final View v = root.getChildAt(i);
			final String resourceName = getResources().getResourceEntryName(v.getId());
			final String prefix = "settings2_item_";
			if (resourceName.startsWith(prefix)) {
				final String itemId = resourceName.substring(prefix.length());
				Logger.getLogger().d(TAG, "Init item: " + itemId);
				final TextView tv = (TextView) v.findViewById(R.id.settings2_item_tv_text);
				final int textId = getResources().getIdentifier("settings2_item_title_" + itemId, "string", getPackageName());
				tv.setText(processTextForId(getString(textId), itemId));
				final LinearLayout separator = (LinearLayout) v.findViewById(R.id.settings_item_separator);
				final TextView infoView = (TextView) v.findViewById(R.id.settings2_item_tv_text2);
				if (infoView != null) {
					String info = getInfoForId(itemId);
					infoView.setText(info);
					clickInfo(itemId, infoView);
				}
				// Headers get no click listener, so tapping them does nothing.
				if (!isHeader(v)) {
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// itemId is a final local of this iteration, so each listener acts on
							// its own item.
							if (!handleActionForId(itemId)) {
								launchActivityForId(itemId, null);
							}
						}
					});
				} else {
					Logger.getLogger().d(TAG, "Header detected => non clickable");
				}
				if (itemPostProcessor != null) {
					if (isHeader(v)) {
						itemPostProcessor.processHeader(this, itemId, v);
					} else {
						// Section bounds come from neighbours: an item opens a section when it is
						// the first child or follows a header, and closes one when it is the last
						// child or precedes a header. With children [header, a, b, header, c], a
						// is top, b is end, and c is both.
						final boolean isTopOfSection = i == 0 || isHeader(root.getChildAt(i-1));
						final boolean isEndOfSection = i == root.getChildCount()-1 || isHeader(root.getChildAt(i+1));
						itemPostProcessor.processItem(this, itemId, v, isTopOfSection, isEndOfSection);
						if (isEndOfSection && !isHeader(root.getChildAt(i))) {
							// Items closing a section lose their separator, so when a
							// post-processor is set such items must contain
							// settings_item_separator.
							separator.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		// This scan covers every root child, prefixed or not.
		for(int i=0; i<root.getChildCount(); i++) {
			final View v = root.getChildAt(i);
			if (v.isFocusable()) {
				AccessibilityHelper.selectItem(v);
				break;
			}
		}
	}

	/**
	 * Splits at the first dot: "a.b.c" handles id "a" here and hands "b.c" to the child as its
	 * path extra, so each screen consumes one segment. A null or empty path does nothing.
	 */
	private void processPath(String path) {
		if (!TextUtils.isEmpty(path)) {
			runInPathMode = true;
			Logger.getLogger().d(TAG, "Run in pathMode: " + path);
			String id;
			int idx = path.indexOf(".");
			if (idx != -1) {
				id = path.substring(0, idx);
			} else {
				id = path;
			}
			if (!handleActionForId(id)) {
				launchActivityForId(id, idx != -1 ? path.substring(idx+1) : null);
			}
		}
	}
	
	/**
	 * A 0 layoutId or titleId is replaced by the matching intent extra set in launchActivityForId,
	 * so the intent must carry extras in that case. setContentView must come before initItems,
	 * which looks up the root view.
	 */
	protected void initActivity(boolean showTitle, int titleId, int layoutId) {
		final Bundle infobunble = getIntent().getExtras();
        setContentView(layoutId ==0 ? infobunble.getInt(INTENT_EXTRA_LAYOUT) : layoutId);
        if (showTitle) {
			setTitle(titleId == 0 ? infobunble.getInt(INTENT_EXTRA_TITLE) : titleId);
        }
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        G.set(getClass().getName(), this);
        initItems();
        // Path processing runs last so navigation starts from a fully set-up screen.
        if (infobunble != null) { 
        	processPath(infobunble.getString(INTENT_EXTRA_PATH));
        }
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks can apply; a RESULT_OK child finishes the app even outside path mode.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finishApp(false);
		}
		if (runInPathMode) {
			Logger.getLogger().d(TAG, "Running in path mode => auto exiting");
			onBackPressed();
		}
	}
	
    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_settings_activity;
    }
	
	/**
	 * Each project flag that is false hides and disables its item; the item must exist in the
	 * inflated menu, as findItem's result is used unchecked.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        boolean isDisplayed = super.onCreateOptionsMenu(menu);
        
        if (!getResources().getBoolean(R.bool.specific_project_legal_policies_actived)) {
        	final MenuItem menuLegalPolicies = menu.findItem(R.id.settings_legal_policies);
        	menuLegalPolicies.setEnabled(false);
        	menuLegalPolicies.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_picture_maps_actived)) {
        	final MenuItem menuMaps = menu.findItem(R.id.settings_maps);
        	menuMaps.setEnabled(false);
        	menuMaps.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_text_to_speech_actived)) {
        	final MenuItem menuSpeech = menu.findItem(R.id.settings_speech);
        	menuSpeech.setEnabled(false);
        	menuSpeech.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_login_actived)) {
        	final MenuItem menuUser = menu.findItem(R.id.settings_user);
        	menuUser.setEnabled(false);
        	menuUser.setVisible(false);
        }
        if (!getResources().getBoolean(R.bool.specific_project_price_actived)) {
        	final MenuItem menuPrice = menu.findItem(R.id.settings_price);
        	menuPrice.setEnabled(false);
        	menuPrice.setVisible(false);
        }

		return isDisplayed;
	}
	
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

    	boolean handled = false;
		// When the overflow settings button is hidden, only that item is hidden after the super
		// implementation has run.
		if (G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)) {
			handled = super.onPrepareOptionsMenu(menu);
			MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
			settingsItem.setVisible(false);
		} else {
			handled = super.onPrepareOptionsMenu(menu);
		}
		
	    return handled;
    }
    
	/**
	 * Every id listed returns true, including refresh, which is consumed with no action; other ids
	 * go to the superclass. welcome_screen clears all activities before opening the home screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
		int id = item.getItemId();
		
		if (id == R.id.menu_exit_application) {
			finishApp();
		} else if (id == R.id.settings_journey) {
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
			if (getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) {
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
			}
		} else if (id == R.id.settings_speech) {
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
		} else if (id == R.id.settings_legal_policies) {
			Legend.show(this, R.string.settings_activity_legal_policies, "file:///android_asset/settings_legal_policies.html");
		} else if (id == R.id.share) {
			Sharer.shareViewAsImage(this, findViewById(android.R.id.content).getRootView(), getString(R.string.share_standard_subject), getString(R.string.share_standard_message));
		} else if (id == R.id.refresh) {
			// consumed without any action
		} else if (id == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (id == R.id.welcome_screen) {
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}
	
	/**
	 * True only for a non-null user with a non-empty mail and positive abn id and add values;
	 * getMail must not return null for an existing user.
	 */
	protected boolean isUserLoggedIn() {
		final oUser user = G.app.getUser_2();
		return user != null && user.getMail().length() > 0 && user.getAbnId() > 0 && user.getAdd() > 0;
	}
	
	/**
	 * Static so any activity can use it. It takes the first matching branch: the web contact page
	 * when enabled, else an email chooser when the listen flag is off, else
	 * SettingsContactActivity.
	 */
	public static void contactUs(Activity settingsActivity) {
        if (G.app.getResources().getBoolean(R.bool.specific_project_use_web_contact_page)) {
            final String url = WsUrl.getContact();
            final Intent browserIntent = Tools.createIntentByPackage(settingsActivity, WebPageActivity.class);
            browserIntent.putExtra("WebPageActivity.EXTRA_WEB_URL", url);
            settingsActivity.startActivity(browserIntent);
            AnimationTool.leftTransitionAnimation(settingsActivity);
        } else if (!G.app.getResources().getBoolean(R.bool.specific_project_listen_actived)) {
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            String uriText;
            intent.setType("message/rfc822");
            // Builds "mailto:<address>?subject=<encoded subject>"; Uri.encode escapes spaces and
            // reserved characters so the subject stays one query value.
            uriText = "mailto:" + settingsActivity.getString(R.string.settings_contact_us_email) +
                "?subject=" + Uri.encode(settingsActivity.getString(R.string.settings_contact_us_subject));

            Uri uri = Uri.parse(uriText);

            intent.setData(uri);
            settingsActivity.startActivity(Intent.createChooser(intent, settingsActivity.getString(R.string.settings_feedback_activity_contact)));
        } else {
            IntentUtils.callExplicitIntent(settingsActivity, SettingsContactActivity.class);
        }
    }
	
	/**
	 * Starts the evaluate_application URL only when some activity resolves it, which avoids
	 * ActivityNotFoundException; otherwise it only logs.
	 */
	public static void reviewUs(Context ctx) {
		final Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(ctx.getString(R.string.evaluate_application)));
		final List<ResolveInfo> infos = ctx.getPackageManager().queryIntentActivities(goToMarket, 0);
		if (infos.size() > 0) {
			ctx.startActivity(goToMarket);
		} else {
        	Logger.getLogger().d(TAG, "No activity handling URL: " + ctx.getString(R.string.evaluate_application));
		}
	}
}
