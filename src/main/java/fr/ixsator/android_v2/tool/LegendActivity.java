/*
 * Shows a legend HTML page in a WebView, with the page URL and the title resource id read from the
 * intent extras. JavaScript is enabled and a JSLocalizer is exposed to the page as "localizer", so
 * the page can fetch strings, colors and pixel sizes. The options menu offers share, settings and
 * a return to the home screen.
 */
package fr.ixsator.android_v2.tool;

import android.app.ActionBar;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.settings.SettingsActivity;

/**
 * @class LegendActivity
 *
 * Extends AppActivity - Show legend
 *
 */
public class LegendActivity extends AppActivity {
    private static final String TAG = LegendActivity.class.getSimpleName();
	public static final String EXTRAS_TITLE_ID = "title_id";
	public static final String EXTRAS_URL = "url";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.legend_activity);
		// The intent must carry extras; Legend.show always supplies both the URL and the title id.
		Bundle b = getIntent().getExtras();
		String url = b.getString(EXTRAS_URL);
		// A missing title id reads as 0.
		int dialogTitleResId = b.getInt(EXTRAS_TITLE_ID);

		//init actionbar
		ActionBar supportActionBar = getActionBar();
		if (supportActionBar != null) {
			supportActionBar.setDisplayShowTitleEnabled(false);
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		setTitle(dialogTitleResId);

        // Looks up the framework's action bar title view by name; a result of 0 means this
        // platform has no such view, and the recoloring is skipped.
        Resources systemResources = getResources().getSystem();
        int actionBarTitle = systemResources.getIdentifier("action_bar_title", "id", "android");
        if (actionBarTitle > 0) {
            TextView titleTextView = (TextView) findViewById(actionBarTitle);
            if (titleTextView != null) {
                titleTextView.setTextColor(getResources().getColor(R.color.text_white));
            }
        }


		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// The name "localizer" is the one the page's JavaScript must use to reach these methods.
		webview.addJavascriptInterface(new JSLocalizer(this, getResources()), "localizer");
		webview.loadUrl(url);
    }

    @Override
    protected int getMenuLayoutResId() {
        return R.menu.menu_legend_activity;
    }

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean isDisplayed = false;

        // When the flag is set, the overflow item is hidden and false is returned, which keeps the
        // menu from being shown.
        if (G.app.getResources().getBoolean(R.bool.hide_three_dots_settings)) {
            MenuItem settingsItem = menu.findItem(R.id.more_overflow_item);
            settingsItem.setVisible(false);
        } else {
            isDisplayed = super.onPrepareOptionsMenu(menu);

        }
        return isDisplayed;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle menu item selection
		int id = item.getItemId();

        if (id == R.id.share) {
            // Shares the content view's root view as an image.
            Sharer.shareViewAsImage(this,
					findViewById(android.R.id.content).getRootView(), //this does not take the top bar
					getString(R.string.share_standard_subject),
                    getString(R.string.share_standard_message));
		} else if (id == R.id.settings) {
			IntentUtils.callExplicitIntent(this, SettingsActivity.class);
		} else if (id == R.id.welcome_screen) {
			// The activity stack is cleared before HomeActivity starts, so going back cannot
			// return to the legend.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);
		} else  {
			// Other items, such as the up arrow, are handled by AppActivity.
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

}
