/* Stand-in for Play services' AdvertisingIdClient (not available here): there is no advertising id on this device, so asking for it fails with IOException. */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

	private AdvertisingIdClient() {
	}

	/** Always throws: no advertising id service is present. */
	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		// Declares only IOException, while the library's method also throws
		// GooglePlayServicesNotAvailableException and GooglePlayServicesRepairableException.
		throw new IOException("No advertising id service on this device");
	}

	/** An advertising id and the user's limit-ad-tracking choice. */
	public static final class Info {

		private final String	advertisingId;
		private final boolean	limitAdTrackingEnabled;

		public Info(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}
}
