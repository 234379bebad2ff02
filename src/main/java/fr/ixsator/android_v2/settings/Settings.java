/*
 * Reads and writes the app's itinerary, bike, car, history, notification, speech and proximity
 * preferences through SettingsManager. On the first read of a missing key, the value from app
 * resources is written back, so every later read returns the stored value. Integer and boolean
 * getters share two private helpers for this check-seed-or-read step. getTransportModes walks one
 * of two key-to-mode maps and collects the mode codes whose switch is on. When the resource
 * specific_project_journey_combo_mode is 1, the distance and speed getters skip stored settings
 * and use a profile type from G.app's user object.
 */
package fr.ixsator.android_v2.settings;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members and keeps no instance state; every value lives in SettingsManager
 * storage, keyed by the string literals used below.
 */
public class Settings {

    /**
     * Maps each of the 19 per-mode switch keys to the mode code that getTransportModes adds when
     * the switch is on. It is used when riUnifiedEnabled is false; keys and codes are all
     * distinct, so each code appears at most once in a result.
     */
    private static final HashMap<String, String> settingsKeysTransportModesMap = new HashMap<String, String>() {
        {
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BUS", "BUS");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SUBWAY", "METRO");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAMWAY", "TRAMWAY");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_VELOV", "VELOV");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TER", "LOCAL_TRAIN");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BIKE", "BICYCLE");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CAR", "PRIVATE_VEHICLE");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARSHARING", "CAR_SHARING");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_CARPOOLING", "CAR_POOL");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SCHOOL", "SCHOOL");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV", "RAPID_TRANSIT");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_BOAT", "FERRY");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_COACH", "COACH");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TRAIN", "TRAIN");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TOD", "TOD");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_OTHER_TRAIN", "LONG_DISTANCE_TRAIN");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TROLLEY", "TROLLEY_BUS");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TAXIBUS", "TAXI");
            put("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_FUNICULAR", "FUNICULAR");
        }
    };
    /**
     * Holds the three family switch keys used when riUnifiedEnabled is true; in that case the
     * result can only contain PT, BIKE and CAR. The bJustTC filter then removes nothing, since
     * VELOV, BICYCLE and COACH are not values here.
     */
    private static final HashMap<String, String> settingsKeysUnifiedTransportModesMap = new HashMap<String, String>() {
        {
            put("SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY", "PT");
            put("SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY", "BIKE");
            put("SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY", "CAR");
        }
    };

    //
    // Private Commons
    //
    private static int getIntValueOrDefault(Context context, String settingsKey, int defaultValueResId) {
        int value;
        // The default is saved on first read, so later reads return the stored number even if the
        // resource default is changed afterwards; only an explicit save or removal of the key
        // changes it.
        if (!SettingsManager.contains(context, settingsKey)) {
            value = context.getResources().getInteger(defaultValueResId);
            SettingsManager.saveInt(context, settingsKey, value);
        } else {
            value = SettingsManager.getInt(context, settingsKey);
        }
        return value;
    }

    private static boolean getBooleanValueOrDefault(Context context, String settingsKey, int defaultValueResId) {
        boolean value;
        // Boolean twin of getIntValueOrDefault: the resource default is written once, and after
        // that the stored value wins.
        if (!SettingsManager.contains(context, settingsKey)) {
            value = context.getResources().getBoolean(defaultValueResId);
            SettingsManager.saveBoolean(context, settingsKey, value);
        } else {
            value = SettingsManager.getBoolean(context, settingsKey);
        }
        return value;
    }

    //
    // Journey options
    //
    public static ArrayList<String> getTransportModes(Context context, boolean bJustTC){
        // Keeps stored-off modes out of the result by passing ignoreFilters as false.
        return getTransportModes(context, bJustTC, false);
    }

    public static ArrayList<String> getTransportModes(Context context, boolean bJustTC, boolean ignoreFilters){
        // Lets a project resource pick between the per-mode map and the three-family map, so
        // callers need not know which one is active.
        boolean riUnifiedEnabled = context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);
        return getTransportModes(context, bJustTC, ignoreFilters, riUnifiedEnabled);
    }

    public static ArrayList<String> getTransportModes(Context context, boolean bJustTC, boolean ignoreFilters, boolean riUnifiedEnabled) {
        // The result order follows HashMap iteration, so it is not the map's declaration order and
        // callers should not rely on it. Example: per-mode map, bJustTC true and all 19 keys
        // stored true gives 16 codes, since VELOV, BICYCLE and COACH are dropped.
        ArrayList<String> modes = new ArrayList<>();
        boolean settings_default_itinerary_transport_mode_checked;
        // An unseeded plain mode is saved with the resource default, also with ignoreFilters.
        if(context.getResources().getBoolean(R.bool.settings_default_itinerary_transport_mode_checked))
        {
            settings_default_itinerary_transport_mode_checked = true;
        } else {
            settings_default_itinerary_transport_mode_checked = false;
        }
        // A local copy is filled so the shared static maps are never modified by this method.
        HashMap<String, String> settingsKeysTemporaryTransportModesMap = new HashMap<>();
        if(riUnifiedEnabled)
        {
            settingsKeysTemporaryTransportModesMap.putAll(settingsKeysUnifiedTransportModesMap);
        }
        else
        {
            settingsKeysTemporaryTransportModesMap.putAll(settingsKeysTransportModesMap);
        }
        for (Map.Entry<String, String> entry : settingsKeysTemporaryTransportModesMap.entrySet()) {
            String settingKey = entry.getKey();
            String mode = entry.getValue();
            // A missing key is seeded on every path of this branch before inclusion is decided, so
            // the next call always takes the stored-key branch below.
            if (!SettingsManager.contains(context, settingKey)) {
                // compareToIgnoreCase returning 0 means a case-insensitive match; because the map
                // keys are exact literals, this behaves like equals here.
                if (settingKey.compareToIgnoreCase("SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_TGV") == 0)
                {
                    // The TGV switch has its own resource default, separate from the shared
                    // per-mode default.
                    boolean settings_default_itinerary_transport_mode_tgv_checked =  context.getResources().getBoolean(R.bool.settings_default_itinerary_transport_mode_tgv_checked);
                    SettingsManager.saveBoolean(context, settingKey, settings_default_itinerary_transport_mode_tgv_checked);
                }
                else if (settingKey.compareToIgnoreCase("SETTINGS_SWITCH_KEY_ITINERARY_TRANSPORTFAMILLY") == 0)
                {
                    // The three family keys each get their own default; these branches can only
                    // match when the unified map is active.
                    boolean settings_default_itinerary_transport_family_checked = context.getResources().getBoolean(R.bool.settings_default_itinerary_transport_family_checked);
                    SettingsManager.saveBoolean(context, settingKey, settings_default_itinerary_transport_family_checked);
                }
                else if (settingKey.compareToIgnoreCase("SETTINGS_SWITCH_KEY_ITINERARY_BIKE_TRANSPORTFAMILLY") == 0)
                {
                    boolean settings_default_itinerary_bike_transport_family_checked = context.getResources().getBoolean(R.bool.settings_default_itinerary_bike_transport_family_checked);
                    SettingsManager.saveBoolean(context, settingKey, settings_default_itinerary_bike_transport_family_checked);
                }
                else if (settingKey.compareToIgnoreCase("SETTINGS_SWITCH_KEY_ITINERARY_CAR_TRANSPORTFAMILLY") == 0)
                {
                    boolean settings_default_itinerary_car_transport_family_checked = context.getResources().getBoolean(R.bool.settings_default_itinerary_car_transport_family_checked);
                    SettingsManager.saveBoolean(context, settingKey, settings_default_itinerary_car_transport_family_checked);
                }
                else
                {
                    // Every other per-mode key starts with the shared default read at the top of
                    // the method.
                    SettingsManager.saveBoolean(context, settingKey, settings_default_itinerary_transport_mode_checked);
                }
                // On first seeding, inclusion follows the value just saved, as on later calls, and
                // with ignoreFilters every unseeded mode is returned.
                if(ignoreFilters || SettingsManager.getBoolean(context, settingKey)) {
                    // With bJustTC, VELOV, BICYCLE and COACH modes are left out, here and once
                    // the keys exist.
                    if (bJustTC) {
                        if (!mode.equals("VELOV") && !mode.equals("BICYCLE") && !mode.equals("COACH"))
                            modes.add(mode);
                    } else {
                        modes.add(mode);
                    }
                }
            } else if (SettingsManager.getBoolean(context, settingKey)) {
                if (!bJustTC || (!mode.equals("VELOV") && !mode.equals("BICYCLE") && !mode.equals("COACH")))
                    modes.add(mode);
            }
        }
        // Clearing the local copy does not change the returned list, which was built separately.
        settingsKeysTemporaryTransportModesMap.clear();
        return modes;
    }

    public static String getTripOption(Context context) {
        String tripOption;
        // Same seeding pattern as the private helpers, but for a string: the default comes from a
        // string resource and is saved on first read.
        if (SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS") == false) {
            tripOption = context.getString(R.string.settings_default_itinerary_tripoptions);
            SettingsManager.saveString(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS", tripOption);
        }
        else {
            tripOption = SettingsManager.getString(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS");
        }
        return tripOption;
    }

    public static int getMaximumWalkDistance(Context context) {
        // In combo mode, the user's walking type is used as a 1-based index: type 1 reads element
        // 0. So the type must be between 1 and the array length, or the array access throws.
        // Otherwise the stored distance, seeded from a resource integer, is used.
        if (context.getResources().getInteger(R.integer.specific_project_journey_combo_mode) == 1)
            return context.getResources().getIntArray(R.array.walk_distance_value)[(G.app.getUser_2().getWalkingAndMeType()) - 1];
        else
            return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_DISTANCE", R.integer.settings_distance_default_walk);
    }

    public static int getWalkSpeedSelectedIndex(Context context) {
        // The stored index is 0-based and is used directly as an array position by
        // getWalkSpeedValue.
        return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX", R.integer.settings_default_itinerary_walk_speed_index);
    }

    public static int getWalkSpeedValue(Context context) {
        // Both branches read the same walk_speed_value array. Combo mode subtracts 1 from the
        // profile type, while the other path uses the stored 0-based index unchanged.
        if (context.getResources().getInteger(R.integer.specific_project_journey_combo_mode) == 1)
            return context.getResources().getIntArray(R.array.walk_speed_value)[(G.app.getUser_2().getWalkingAndMeType()) - 1];
        else
            return context.getResources().getIntArray(R.array.walk_speed_value)[getWalkSpeedSelectedIndex(context)];
    }

    public static int getTripOptionsTolerance(Context context) {
        return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE", R.integer.settings_default_itinerary_tripoptions_tolerance);
    }

    public static long getTripOptionsToleranceCorrespondence(Context context) {
        // The value is stored and read as an int and only widened to long on return, so it cannot
        // exceed the int range.
        return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_TOLERANCE_CORRESPONDENCE", R.integer.settings_default_itinerary_tripoptions_tolerance_correspondence);
    }

    //
    // Bike traffic.
    //
    public static int getBikeTypeSelectedIndex(Context context) {
        return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_TYPE_INDEX", R.integer.settings_default_itinerary_biketraffic_bike_type_index);
    }

    public static int getBikeLocationSelectedIndex(Context context) {
        return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_LOCATION_INDEX", R.integer.settings_default_itinerary_biketraffic_bike_location_index);
    }

    public static CharSequence getBikeTypeTranslatedVerboseValue(Context context) {
        // Uses the same stored index as getBikeTypeSelectedIndex, so a saved index must also be a
        // valid position in the bike_type text array.
        return context.getResources().getTextArray(R.array.bike_type)[getBikeTypeSelectedIndex(context)];
    }
    public static boolean isBikePathSelected(Context context) {
        return getBooleanValueOrDefault(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_PATHS", R.bool.settings_default_itinerary_biketraffic_bikepaths_checked);
    }

    public static int getMaximumBikeDistance(Context context) {
        // Follows the walk-distance pattern but uses the user's bikes type, again 1-based, against
        // bike_distance_value.
        if (context.getResources().getInteger(R.integer.specific_project_journey_combo_mode) == 1)
            return context.getResources().getIntArray(R.array.bike_distance_value)[(G.app.getUser_2().getBikesAndMeType()) - 1];
        else
            return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_DISTANCE", R.integer.settings_distance_default_bike);
    }

    public static int getBikeSpeedSelectedIndex(Context context) {
        return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX", R.integer.settings_default_itinerary_biketraffic_speed_index);
    }

    public static int getBikeSpeedValue(Context context) {
        // Combo mode uses the bikes type minus 1; otherwise the 0-based index saved by
        // saveBikeSpeedSelectedIndex selects the speed.
        if (context.getResources().getInteger(R.integer.specific_project_journey_combo_mode) == 1)
            return context.getResources().getIntArray(R.array.bike_speed_value)[(G.app.getUser_2().getBikesAndMeType()) - 1];
        else
            return context.getResources().getIntArray(R.array.bike_speed_value)[getBikeSpeedSelectedIndex(context)];
    }

    public static CharSequence getBikeSpeedTranslatedVerboseValue(Context context) {
        // The label comes from the bike_speed text array at the same index as the numeric speed in
        // bike_speed_value, so the two arrays need matching order and length.
        return context.getResources().getTextArray(R.array.bike_speed)[getBikeSpeedSelectedIndex(context)];
    }

    //
    // Car traffic.
    //
    public static int getMaximumCarDistance(Context context) {
        // Car version of the same rule: the user's cars type minus 1 indexes car_distance_value in
        // combo mode, otherwise the stored distance is used.
        if (context.getResources().getInteger(R.integer.specific_project_journey_combo_mode) == 1)
            return context.getResources().getIntArray(R.array.car_distance_value)[(G.app.getUser_2().getCarsAndMeType()) - 1];
        else
            return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_CAR_JOURNEY_DISTANCE", R.integer.settings_distance_default_car);
    }

    public static int getCarLocationSelectedIndex(Context context) {
        return getIntValueOrDefault(context, "SETTINGS_KEY_ITINERARY_CAR_LOCATION_INDEX", R.integer.settings_default_itinerary_car_location_index);
    }

    //
    // History
    //
    public static boolean areJourneysAutomaticalyRecorded(Context context) {
        return getBooleanValueOrDefault(context, "SETTINGS_KEY_ITINERARY_RECORDING", R.bool.settings_default_itinerary_recording_checked);
    }

    public static int getHistoryRetainTimeIndex(Context context) {
        return getIntValueOrDefault(context, "SETTINGS_KEY_INFORMATION_HISTORY_RETAIN_INDEX", R.integer.settings_default_information_history_retain_index);
    }

    public static int getHistoryRetainTimeValue(Context context) {
        // Turns the stored 0-based index into a retention value through the history_retain array,
        // so the index must stay within that array.
        return context.getResources().getIntArray(R.array.history_retain)[getHistoryRetainTimeIndex(context)];
    }

    //
    // Notifications
    //
    public static boolean areNotificationsEnabled(Context context) {
        return getBooleanValueOrDefault(context, "SETTINGS_KEY_NOTIFICATIONS_ENABLED", R.bool.settings_default_notifications_checked);
    }

    public static boolean areNotificationsSoundsEnabled(Context context) {
        return getBooleanValueOrDefault(context, "SETTINGS_KEY_NOTIFICATIONS_SOUND_ENABLED", R.bool.settings_default_notifications_sounds_checked);
    }

    //
    // Speech
    //
    public static boolean isSpeechNextHourFirstTimeEnabled(Context context) {
        return getBooleanValueOrDefault(context, "SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED", R.bool.settings_default_speech_next_hour_first_time_checked);
    }

    public static void saveSpeechNextHourFirstTime(Context context, boolean isEnabled) {
        // Overwrites any value seeded by isSpeechNextHourFirstTimeEnabled, and later reads return
        // it.
        SettingsManager.saveBoolean(context, "SETTINGS_KEY_SPEECH_NEXT_HOUR_FIRST_TIME_ENABLED", isEnabled);
    }

    public static boolean isSpeechNextHourEnabled(Context context) {
        return getBooleanValueOrDefault(context, "SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED", R.bool.settings_default_speech_next_hour_checked);
    }

    public static void saveSpeechNextHour(Context context, boolean isEnabled) {
        SettingsManager.saveBoolean(context, "SETTINGS_KEY_SPEECH_NEXT_HOUR_ENABLED", isEnabled);
    }

    //
    // Proximity
    //
    public static boolean isSatellitePreferredMapType(Context context) {
        return getBooleanValueOrDefault(context, "SETTINGS_KEY_PROXIMITY_MAP_TYPE", R.bool.settings_default_proximity_map_type_satellite);
    }

    public static void saveSatellitePreferredMapType(Context context, boolean isSatellite) {
        // Shares its key with isSatellitePreferredMapType, so this value replaces the resource
        // default from then on.
        SettingsManager.saveBoolean(context, "SETTINGS_KEY_PROXIMITY_MAP_TYPE", isSatellite);
    }

    public static void saveWalkSpeedSelectedIndex(Context context, int selectedId) {
        // Stores the index without a range check; getWalkSpeedValue later uses it directly as an
        // array position outside combo mode.
        SettingsManager.saveInt(context, "SETTINGS_KEY_ITINERARY_WALK_SPEED_INDEX", selectedId);
    }

    public static void savePublicTransportSpeedSelectedIndex(Context context, int selectedId) {
        // Stores an index without a range check, like the other speed index setters.
        SettingsManager.saveInt(context, "SETTINGS_KEY_ITINERARY_PUBLIC_TRANSPORT_SPEED_INDEX", selectedId);
    }

    public static void saveBikeSpeedSelectedIndex(Context context, int selectedId) {
        // Stores the index without a range check; both getBikeSpeedValue and
        // getBikeSpeedTranslatedVerboseValue use it as an array position.
        SettingsManager.saveInt(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_SPEED_INDEX", selectedId);
    }

    public static void saveProximityTypeOverlay(Context context, String type, boolean isSelected){
        // The caller's type string is used as the storage key itself, so each overlay type gets
        // its own boolean under that exact name.
        SettingsManager.saveBoolean(context, type, isSelected);
    }

    public static boolean isProximityTypeOverlay(Context context, String type){
        // Reads the key written by saveProximityTypeOverlay; for a type not yet saved, the one
        // shared resource default is stored and returned.
        return getBooleanValueOrDefault(context, type, R.bool.settings_default_proximity_map_type);
    }
}
