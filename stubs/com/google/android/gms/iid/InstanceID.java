/* Stand-in for the Instance ID API (Play services, not available here): tokens generated on the device and kept in SharedPreferences. */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/**
 * One token per (authorizedEntity, scope): a random UUID made on first request and kept in the
 * application's SharedPreferences, so the same token comes back until the app data is cleared.
 */
public class InstanceID {

	private static final String	PREFS_NAME	= "com.google.android.gms.iid.InstanceID";

	private final SharedPreferences	prefs;

	private InstanceID(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context);
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = "token|" + authorizedEntity + "|" + scope;
		synchronized (InstanceID.class) {
			String token = prefs.getString(key, null);
			if (token == null) {
				// Made on the device, so this stub never throws; the library fetches the token
				// over the network and throws IOException when it cannot.
				token = UUID.randomUUID().toString();
				prefs.edit().putString(key, token).commit();
			}
			return token;
		}
	}
}
