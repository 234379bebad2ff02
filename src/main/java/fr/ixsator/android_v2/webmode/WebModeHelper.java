/*
 * Replaces a screen, named by an id, with a web activity when resources enable it. Every lookup
 * builds a resource name from the web_mode_ prefix and the id and resolves it with getIdentifier.
 */
package fr.ixsator.android_v2.webmode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import fr.ixsator.android_v2.log.Logger;

public class WebModeHelper {
	private static final String WEB_MODE_PREFIX = "web_mode_";
	private static final String TAG = WebModeHelper.class.getSimpleName();

	/**
	 * A missing bool resource gives 0, so an id with no web_mode_<id>_enabled entry counts as
	 * disabled.
	 */
	public static boolean isWebModeEnabledFor(Context context, String id) {
		int idRes = context.getResources().getIdentifier(WEB_MODE_PREFIX + id + "_enabled", "bool",
				context.getPackageName());
		return (idRes > 0 && context.getResources().getBoolean(idRes));
	}

	/**
	 * With id "map" and ctx "night", the name looked up is web_mode_map_night_url. With a null ctx
	 * it is web_mode_map_url. Gives null if the resource is absent.
	 */
	private static String getUrl(Context context, String id, String ctx) {
		String suffix = (ctx != null) ? ("_" + ctx) : "";
		int idRes = context.getResources().getIdentifier(WEB_MODE_PREFIX + id + suffix + "_url", "string",
				context.getPackageName());
		return (idRes > 0) ? context.getResources().getString(idRes) : null;
	}

	/**
	 * The string resource holds a fully qualified class name. A missing resource or an unknown
	 * class gives null, and an unknown class is also logged.
	 */
	private static Class<?> getActivityClass(Context context, String id) {
		Class<?> classObj = null;
		int idRes = context.getResources().getIdentifier(WEB_MODE_PREFIX + id + "_activity", "string",
				context.getPackageName());
		if (idRes > 0) {
			String classname = context.getResources().getString(idRes);
			try {
				classObj = Class.forName(classname);
			} catch (ClassNotFoundException e) {
				Logger.getLogger().e(TAG, "Can't find class: " + classname, e);
			}
		}
		return classObj;
	}

	public static boolean switchToWebModeIfRequired(Activity fromActivity, String id) {
		return switchToWebModeIfRequired(fromActivity, id, null);
	}

	public static boolean switchToWebModeIfRequired(Activity fromActivity, String id, String ctx) {
		boolean switchedToWebMode = false;
		if (isWebModeEnabledFor(fromActivity, id)) {
			String url = getUrl(fromActivity, id, ctx);
			Class<?> toActivityClass = getActivityClass(fromActivity, id);
			// If either lookup failed, nothing starts and false is returned, so the caller stays
			// on its own screen.
			if (url != null && toActivityClass != null) {
				Intent intent = new Intent(fromActivity, toActivityClass);
				// The current extras are copied first, so the url and ctx put afterwards replace
				// any keys with the same names.
				if (fromActivity.getIntent().getExtras() != null) {
					intent.putExtras(fromActivity.getIntent().getExtras());
				}
				intent.putExtra(BaseWebActivity.EXTRA_WEB_URL, url);
				if (ctx != null) {
					intent.putExtra(BaseWebActivity.EXTRA_WEB_CTX, ctx);
				}
				Logger.getLogger().d(
						TAG,
						"Switching from activity " + fromActivity.getClass().getSimpleName() + " to web version: "
								+ toActivityClass.getSimpleName() + " with base url: " + url);
				// Finishing right after starting puts the web activity in this screen's place.
				fromActivity.startActivityForResult(intent, 0);
				fromActivity.finish();
				switchedToWebMode = true;
			}
		}
		return switchedToWebMode;
	}

}
