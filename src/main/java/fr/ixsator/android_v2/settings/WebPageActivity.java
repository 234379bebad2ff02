/*
 * Shows a web page in an embedded WebView, reached from the settings screens, and sorts every link
 * the page opens. The target URL comes from an intent extra; links to the configured base URL stay
 * in the view with the configured parameter string appended, and any other link or PDF goes to an
 * external app. A spinner view covers the page from the start of each load until it finishes. The
 * options menu hides entries according to project boolean resources, and the back key walks the
 * WebView history before leaving.
 */
package fr.ixsator.android_v2.settings;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.home.HomeActivity;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Legend;
import fr.ixsator.android_v2.tool.Sharer;

public class WebPageActivity extends AppActivity {

	/**
	 * Intent extra key for the page to open; onCreate loads nothing if it is absent or empty.
	 */
	public static final String EXTRA_WEB_URL = "WebPageActivity.EXTRA_WEB_URL";
	
	private String targetUrl;
	protected WebView webView;
	private ActionBar actionBar;
	private Activity activity;
	private View progressView;
	private Context context;
	/**
	 * Suffix appended to in-site URLs; read from resources in onCreate before the first load.
	 */
	private String urlParameters;
	/**
	 * Substring that marks a URL as belonging to the site; it is matched against the lowercased
	 * URL, so only its lowercase form can match.
	 */
	private String baseUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.webpage_activity);
		context=this;
		activity = this;
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		// Uses the class name as key; onBackPressed calls G.del with the same key.
		G.set(this.getClass().getName(), this);
		webView = (WebView) findViewById(R.id.webpage_activity_wv);
		progressView = findViewById(R.id.webpage_activity_wait);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// LOAD_NO_CACHE makes each load go to the network rather than the HTTP cache, and
		// onDestroy also clears the cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		webView.getSettings().setAppCacheEnabled(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);

		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setEnableSmoothTransition(true);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A null URL returns false, so the WebView handles it itself.
				if (url == null) return false;

				// Any link whose URL contains "pdf", anywhere and in any case, is handed to an
				// external viewer instead of being loaded here.
				if (url.toLowerCase().contains("pdf")) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
					return true;
				}

				// Links outside the site open in an external app, and true stops the WebView from
				// loading them.
				if (!url.toLowerCase().contains(baseUrl)) {
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(browserIntent);
				} else {
					// For example, a site URL without the suffix is reloaded as url +
					// urlParameters and true is returned. When that new URL comes back here it
					// already contains the suffix, so it is loaded as is, with no second append.
					if (!url.contains(urlParameters)) {
						view.loadUrl(url + urlParameters);
					} else {
						view.loadUrl(url);
						return false;
					}
				}
				return true;
			}

			@Override
	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            super.onPageStarted(view, url, favicon);
	            // The page stays hidden while it loads, and the progress view covers the gap until
	            // onPageFinished.
	            webView.setVisibility(View.INVISIBLE);
	            Logger.getLogger().d(WebPageActivity.class.getSimpleName(), "loading " + url);
	            progressView.setVisibility(View.VISIBLE);
	        }
			
			@Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            progressView.setVisibility(View.GONE);
	            // Each finished page is shown from the top, even when the WebView kept an old
	            // scroll position.
	            webView.setScrollY(0);
	            webView.setVisibility(View.VISIBLE);
	            
	       }
			
			@Override
	        public void onLoadResource(WebView view,String url){
				
				if(url == null) return;				
				
	        	// The default handling runs only for resources whose lowercased URL contains
	        	// baseUrl; other resources skip the super call.
	        	if (url.toLowerCase().contains(baseUrl)){
					super.onLoadResource(view, url);
	        	}

				
	        }
		});

		// The WebViewClient reads these two fields in its callbacks, so they must be set before
		// loadUrl below starts the first load.
		urlParameters = context.getString(R.string.specific_project_webview_url_parameters);
		baseUrl = context.getString(R.string.specific_project_webview_base_url);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			targetUrl = b.getString(EXTRA_WEB_URL);
		}

		if (targetUrl != null && !targetUrl.isEmpty()) {
			webView.loadUrl(targetUrl);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
		// Removes the "new_intent" key each time the activity comes to the foreground.
		G.del("new_intent");
	}

	@Override
	public void onBackPressed() {
		// Removes the key set in onCreate before finishing, then plays the right-side transition.
		G.del(this.getClass().getName());
		finish();
        AnimationTool.rightTransitionAnimation(activity);
	}	
	
    @Override
    public void onDestroy() {
		super.onDestroy();
        if(webView != null){
            // Passing true also clears the cache files on disk, not just the in-memory cache.
            webView.clearCache(true);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only request code 0 with RESULT_OK has an effect: it calls finishApp(false). Other
		// results are ignored, and super is not called.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				finishApp(false);
			}
			break;
		}
	}

	@Override
	protected int getMenuLayoutResId() {
		return R.menu.menu_settings_activity;
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);

		// These two flags are read without a fallback, so both resources must exist; the maps,
		// speech and price flags below default to false when their resource is missing.
		boolean legalPoliciesEnabled = getResources().getBoolean(R.bool.specific_project_legal_policies_actived);
		boolean loginEnabled = getResources().getBoolean(R.bool.specific_project_login_actived);

		boolean mapsEnabled=false;
		try {
			mapsEnabled = getResources().getBoolean(R.bool.specific_project_picture_maps_actived);
		} catch (Resources.NotFoundException e) {
		}


		// Each feature that is turned off has its item both disabled and hidden, so it can be
		// neither seen nor triggered.
		if (!legalPoliciesEnabled) {
            MenuItem itemUser = menu.findItem(R.id.settings_legal_policies);
            itemUser.setEnabled(false);
			itemUser.setVisible(false);
		}

		if (!mapsEnabled) {
            MenuItem itemUser = menu.findItem(R.id.settings_maps);
            itemUser.setEnabled(false);
			itemUser.setVisible(false);
		}

		boolean speechEnabled=false;
		try {
			speechEnabled = getResources().getBoolean(R.bool.specific_project_text_to_speech_actived);
		} catch (Resources.NotFoundException e) {
		}

		if (!speechEnabled) {
            MenuItem itemUser = menu.findItem(R.id.settings_speech);
            itemUser.setEnabled(false);
			itemUser.setVisible(false);
		}

		if (!loginEnabled) {
            MenuItem itemUser = menu.findItem(R.id.settings_user);
            itemUser.setEnabled(false);
			itemUser.setVisible(false);
		}

		boolean priceEnabled=false;
		try {
			priceEnabled = getResources().getBoolean(R.bool.specific_project_price_actived);
		} catch (Resources.NotFoundException e) {
		}

		if (!priceEnabled) {
            MenuItem itemUser = menu.findItem(R.id.settings_price);
            itemUser.setEnabled(false);
			itemUser.setVisible(false);
		}

        // The information entry is hidden in every case, whatever the resources say.
        MenuItem itemInformation = menu.findItem(R.id.settings_information);
        itemInformation.setEnabled(false);
        itemInformation.setVisible(false);

		return ret;	
	}
	@Override	
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every matched item returns true to consume the event, and unmatched items are left to
		// the parent class.
		boolean retValue = true;

        // Handle as an action button
        int id = item.getItemId();
        if (id == R.id.menu_exit_application) {
            finishApp();
        } else if (id == R.id.settings_journey) {
            IntentUtils.callExplicitIntent(this, SettingsJourneyActivity.class);
            retValue = true;
        } else if (id == R.id.settings_information) {
            IntentUtils.callExplicitIntent(this, SettingsInformationActivity.class);
            retValue = true;
        } else if (id == R.id.settings_notification) {
            IntentUtils.callExplicitIntent(this, SettingsNotificationActivity.class);
            retValue = true;
        } else if (id == R.id.settings_user) {
            IntentUtils.callExplicitIntent(this, SettingsUserProfileActivity.class);
            retValue = true;
        } else if (id == R.id.settings_price) {
            IntentUtils.callExplicitIntent(this, SettingsPriceActivity.class);
            retValue = true;
		} else if (id == R.id.settings_opinion) {
			SettingsActivity.reviewUs(this);
			retValue = true;
		} else if (id == R.id.settings_contact) {
			SettingsActivity.contactUs(this);
			retValue = true;
		} else if (id == R.id.settings_maps) {
			// The flag picks which maps screen opens: the JSON-backed list or the plain one.
			if (getResources().getBoolean(R.bool.specific_project_url_network_maps_list_using_json)) {
				IntentUtils.callExplicitIntent(this, SettingsMapsWithJSONActivity.class);
			} else {
				IntentUtils.callExplicitIntent(this, SettingsMapsActivity.class);
			}
			retValue = true;
		} else if (id == R.id.settings_speech) {
			IntentUtils.callExplicitIntent(this, SettingsSpeechActivity.class);
			retValue = true;
		} else if (id == R.id.settings_legal_policies) {
			Legend.show(context, R.string.settings_activity_legal_policies,
					"file:///android_asset/settings_legal_policies.html");
            retValue = true;
        } else if (id == R.id.share) {
            Sharer.shareViewAsImage(this,
                    findViewById(android.R.id.content).getRootView(),
                    getString(R.string.share_standard_subject),
                    getString(R.string.share_standard_message));
            retValue = true;
        } else if (id == R.id.refresh) {
            // Refresh is consumed but does nothing here; the page is not reloaded.
            retValue = true;
		} else if (id == R.id.settings) {
            IntentUtils.callExplicitIntent(this, SettingsActivity.class);
            retValue = true;
		} else if (id == R.id.welcome_screen) {
			// All tracked activities are cleared before the home screen is launched, so back
			// cannot return to them.
			G.app.clearAllActivities();
			IntentUtils.callExplicitIntent(this, HomeActivity.class, true);

			retValue = true;
		} else {
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
   

	}
	
	@Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
	        switch(keycode) {
	            case KeyEvent.KEYCODE_BACK:
	                // Back first steps through the WebView history; only when none is left does it
	                // run onBackPressed. Returning true stops the default back handling in both
	                // cases.
	                if(webView.canGoBack() == true){
		                	webView.goBack();
		                } else{
		                	onBackPressed();
		            	}
	                return true;
	        }
	        return super.onKeyDown(keycode, e);
	}

	/**
	 * Lets subclasses load a URL into the same WebView; the URL still goes through the client's
	 * link rules and spinner.
	 */
	protected void loadUrl(String url) {
		webView.loadUrl(url);
	}
}
