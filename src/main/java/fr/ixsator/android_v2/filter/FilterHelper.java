/*
 * Reads the user's filter settings and turns them into lists of transport networks and transport
 * modes. Each item has a boolean setting whose key is the FilterType prefix plus the network id or
 * the mode name. A missing setting counts as true, so items that were never set are included. The
 * array methods copy the list methods' results in the same order.
 */
package fr.ixsator.android_v2.filter;

import android.content.Context;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.settings.FilterType;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.settings.TransportMode;

import java.util.ArrayList;
import java.util.List;

public class FilterHelper {
	private static final String TAG = FilterHelper.class.getSimpleName();

	/**
	 * Network ids come from the database list and keep its order. For example, with provider
	 * prefix P and network id 7, the key is P followed by "7".
	 */
	public static ArrayList<Integer> getFilteredProvidersAsList(Context context, FilterType filterType) {
		ArrayList<Integer> networkIds = new ArrayList<Integer>();

		List<oNetwork> providers = G.app.getDB().getAllNetworksAsList();
		for (oNetwork provider : providers) {
			final String settingKey = filterType.getProviderPrefix() + provider.getId();
			// The default of true keeps any network with no stored setting.
			if (SettingsManager.getBoolean(context, settingKey, true)) {
				networkIds.add(provider.getId());
				Logger.getLogger().d(TAG, "provider added to list: " + provider.getId() + " key " + settingKey);
			}
			else {
				Logger.getLogger().d(TAG, "provider NOT added to list: " + provider.getId() + " key " + settingKey);
			}
		}

		return networkIds;
	}
	
	public static int[] getFilteredProviders(Context context, FilterType filterType) {
		ArrayList<Integer> networkIds = getFilteredProvidersAsList(context, filterType);
		int[] networkIdsArray = new int[networkIds.size()];
		for (int i = 0; i < networkIds.size(); ++i) {
			networkIdsArray[i] = networkIds.get(i).intValue();
		}

		return networkIdsArray;
	}

	
	/**
	 * Returns mode names, not ids, for every TransportMode value whose setting is true or missing.
	 */
	public static ArrayList<String> getFilteredTransportModes(Context context, FilterType filterType) {
		ArrayList<String> modes = new ArrayList<String>();

		for (TransportMode transportMode : TransportMode.values()) {
			if (SettingsManager.getBoolean(context, filterType.getModePrefix() + transportMode.getModeName(), true)) {
				modes.add(transportMode.getModeName());
			}
		}

		return modes;
	}
	
	public static ArrayList<Integer> getFilteredTransportModeIdsAsList(Context context, FilterType filterType) {
		ArrayList<Integer> modes = new ArrayList<Integer>();

		for (TransportMode transportMode : TransportMode.values()) {
			if (SettingsManager.getBoolean(context, filterType.getModePrefix() + transportMode.getModeName(), true)) {
				// The mode name is looked up in the database. Modes with no matching row are
				// skipped, so this list can be shorter than the one of names.
				oTransportMode mode = (oTransportMode) G.app.getDB().getTransportModeByName(transportMode.getModeName());
				if (mode != null) {
					modes.add(mode.getId());
				}
			}
		}

		return modes;
	}

	/**
	 * Unboxes the id list into an int array of the same length and order. An empty list gives an
	 * empty array.
	 */
	public static int[] getFilteredTransportModeIds(Context context, FilterType filterType) {
		ArrayList<Integer> modes = getFilteredTransportModeIdsAsList(context, filterType);
		int[] modeIdsArray = new int[modes.size()];
		for (int i = 0; i < modes.size(); ++i) {
			modeIdsArray[i] = modes.get(i).intValue();
		}

		return modeIdsArray;
	}

}
