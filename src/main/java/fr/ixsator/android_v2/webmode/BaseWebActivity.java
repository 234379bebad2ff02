/*
 * Web page screen that turns on JavaScript before each load and reads its base url and an optional
 * context string from the launching intent's extras.
 */
package fr.ixsator.android_v2.webmode;

import android.os.Bundle;

import fr.ixsator.android_v2.settings.WebPageActivity;

public abstract class BaseWebActivity extends WebPageActivity {
	public static final String EXTRA_WEB_URL = "BaseWebActivity.EXTRA_WEB_URL";
	public static final String EXTRA_WEB_CTX = "BaseWebActivity.EXTRA_WEB_CTX";

	@Override
	protected void loadUrl(String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		super.loadUrl(url);
	}

	protected String getBaseUrl() {
		String url = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			url = bundle.getString(BaseWebActivity.EXTRA_WEB_URL);
		}
		return url;
	}

	/**
	 * Falls back to getDefaultCtx when the extra is absent or there are no extras. Subclasses may
	 * override getDefaultCtx, which gives null here.
	 */
	protected String getContext() {
		String ctx = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			ctx = bundle.getString(BaseWebActivity.EXTRA_WEB_CTX);
		}
		if (ctx == null) {
			ctx = getDefaultCtx();
		}
		return ctx;
	}

	protected String getDefaultCtx() {
		return null;
	}
}
