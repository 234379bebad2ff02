/*
 * Builds the inputs of a journey search: the ordered queue of mode ids to query, the request URL
 * for one mode, and the shifted time of a follow-up request. generateModesOrder picks one of three
 * ranking strategies from a project integer resource. It reads the user profile, the straight-line
 * trip distance and distance thresholds from resources and Settings. generateSynthesisUrl turns a
 * journey, a mode id, a date and a result count into a query string, in either the unified or the
 * legacy parameter format. newDateForSynthesis moves a timestamp by one minute according to the
 * journey's date type. The class keeps no mutable state; indexInto and WeightingComparator serve
 * only the coefficient ranking.
 */
package fr.ixsator.android_v2.journey;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.text.format.DateUtils;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.object.oUser;
import fr.ixsator.android_v2.settings.Settings;
import fr.ixsator.android_v2.settings.SettingsManager;
import fr.ixsator.android_v2.tool.Tools;
import fr.ixsator.android_v2.wrapper.TypedValueWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.StringTokenizer;

/**
 * Holder of static helpers only. Every value comes from the arguments, Android resources, Settings
 * or SettingsManager, so calls are independent of each other and of the thread they run on.
 */
public class JourneySynthesisTools {
    /**
     * Resource type passed to getIdentifier when looking up a mode coefficient. Coefficients are
     * stored as dimen resources named by concatenating a prefix and a mode name.
     */
    private static final String                 DEF_TYPE                            = "dimen";

    /**
     * Returns the mode ids to query, best first, as a LinkedList-backed queue. It returns null
     * only when userObject is null; otherwise the queue may be empty, for example for an unknown
     * strategy value or when every mode is filtered out. The queue does not remove duplicates.
     * ignoreFilters decides per mode whether it may appear at all (allowMode) and whether its
     * distance limits apply (ignoreFilterForMode).
     */
    public static Queue<Integer> generateModesOrder(Context context, oUser userObject, oJourney journeyObject, JourneyRetryMode ignoreFilters)
    {
        Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "generateModesOrder " + ignoreFilters);

        Queue<Integer> res = new LinkedList<Integer>();
        
        // With no user profile, neither the commitment types nor the profile settings are
        // available, so null is returned instead of a queue and the caller must check for it.
        if (userObject == null)
        {
            res = null;
        }
        else
        {
            Location locationStart = new Location("");
            Location locationArrival = new Location("");
            // -1 marks an unknown distance. Every distance test below treats a negative distance
            // as passing, so a journey without coordinates keeps all its modes.
            int distance = -1;
            Resources resources = context.getResources();

            // The distance is only computed when all four coordinate strings are non-null and
            // non-empty. Double.parseDouble throws NumberFormatException on a non-numeric string.
            // Location.distanceTo returns metres as a float, and the cast to int truncates it, so
            // 1234.9 m becomes 1234.
            if (journeyObject.getStartLatitude() != null && journeyObject.getStartLongitude() != null && journeyObject.getArrivalLatitude() != null && journeyObject.getArrivalLongitude() != null && journeyObject.getStartLatitude().length() > 0 && journeyObject.getStartLongitude().length() > 0 && journeyObject.getArrivalLatitude().length() > 0 && journeyObject.getArrivalLongitude().length() > 0)
            {
                locationStart.setLatitude(Double.parseDouble(journeyObject.getStartLatitude()));
                locationStart.setLongitude(Double.parseDouble(journeyObject.getStartLongitude()));
                locationArrival.setLatitude(Double.parseDouble(journeyObject.getArrivalLatitude()));
                locationArrival.setLongitude(Double.parseDouble(journeyObject.getArrivalLongitude()));
                distance = (int)locationStart.distanceTo(locationArrival);
            }

            // Maximum distances come from the user's Settings, while the minimums are fixed
            // integer resources. All of them are compared with the metre distance above, so they
            // must be expressed in metres.
            int maxWalkDistance = Settings.getMaximumWalkDistance(context);
            int minBikeDistance = resources.getInteger(R.integer.settings_distance_min_bike_filter);
            int maxBikeDistance = Settings.getMaximumBikeDistance(context);
            int minCarDistance = resources.getInteger(R.integer.settings_distance_min_car_filter);
            int maxCarDistance = Settings.getMaximumCarDistance(context);
            int minTransitDistance = resources.getInteger(R.integer.settings_distance_min_no_tc);
            int minMultiModeDistance = resources.getInteger(R.integer.settings_distance_min_only_monomode);

            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "distance " + distance + "\nmaxWalk " + maxWalkDistance + "\nmaxBike " + maxBikeDistance + "\nminBike " + minBikeDistance + "\nmaxCar " + maxCarDistance + "\nminCar " + minCarDistance + "\nminTransit " + minTransitDistance + "\nminMulti " + minMultiModeDistance);

            // The project resource selects the strategy. Value 1 ranks modes by multiplied
            // coefficients, 0 follows fixed succession lists with distance filters, and 2 maps the
            // unified transport-mode settings to fixed ids. Any other value leaves the queue
            // empty.
            switch(resources.getInteger(R.integer.specific_project_journey_combo_mode))
            {
                case 1://use coeffs algo
                {
                    // The three pairs of arrays below are parallel: the name at index i belongs
                    // with the id at the same index. A length mismatch would throw
                    // ArrayIndexOutOfBoundsException in the loops below.
                    TypedValueWrapper typedValueWrapper = new TypedValueWrapper(context);
                    // modes : car, bike,...
                    String[]      listModes =  resources.getStringArray(R.array.coeffs_modes);
                    int[]         listModeIds = resources.getIntArray(R.array.coeffs_modes_define_id);
                    // commitments : ecocitizen, discrete,...
                    String[]      listModeTypePrefix = resources.getStringArray(R.array.coeffs_committments);
                    int[]         listModeTypePrefixIds = resources.getIntArray(R.array.coeffs_committments_define_id);
                    // what kind of setting choices about car, public transport,...
                    String[]      listSettings = resources.getStringArray(R.array.coeffs_userprofile_settings);
                    int[]         listSettingsValue = resources.getIntArray(R.array.coeffs_userprofile_settings_define_id);

                    // Weight table keyed by mode name, holding the mode id and its running weight.
                    // Each mode starts at 1.0, so a mode that no commitment or setting touches
                    // keeps a neutral weight of 1.0.
                    Map<String, Pair<Integer, Double>> mapModeWeighting = new HashMap<String, Pair<Integer, Double>>();

                    for (int i = 0; i<listModes.length; i++)
                    {
                        String baseMode = listModes[ i ];
                        int baseModeId = listModeIds[ i ];

                        mapModeWeighting.put(baseMode, new Pair<Integer, Double>(baseModeId, 1.d));
                    }


                    // We take modes in the order as returned by commitments prefixes, this is important to get a proper process order
                    for (int i = 0; i<listModeTypePrefix.length; i++)
                    {
                        String modePrefix = listModeTypePrefix[ i ];
                        int modePrefixId = listModeTypePrefixIds[ i ];

                        // Only commitments that the user holds are applied. A null commitment list
                        // skips this whole stage, and the weights stay as they were.
                        if (userObject.getCommitmentTypes() != null && userObject.getCommitmentTypes().contains(modePrefixId))
                        {
                            for (int j = 0; j<listModes.length; j++)
                            {
                                String baseMode = listModes[ j ];
                                int baseModeId = listModeIds[ j ];

                                Pair<Integer, Double> pairWeight = mapModeWeighting.get(baseMode);
                                double double_weight = pairWeight.second;
                                // The weight is multiplied by the float stored in the dimen
                                // resource named prefix + mode. For example, 1.0 with a 0.5
                                // coefficient gives 0.5, and a later 2.0 brings it back to 1.0. A
                                // zero coefficient at any stage pins the weight at 0, which later
                                // removes the mode.
                                double_weight *= typedValueWrapper.getFloatValue(resources.getIdentifier(modePrefix + baseMode, DEF_TYPE, context.getPackageName()));

                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), modePrefix+baseMode+" "+double_weight);

                                // android.util.Pair fields are final, so the updated weight has to
                                // be stored as a new Pair that replaces the old entry.
                                mapModeWeighting.put(baseMode, new Pair<Integer, Double>(baseModeId, double_weight));
                            }
                        }
                    }

                    // For each profile setting, the user's current value selects one named
                    // coefficient set. Each mode's weight is then multiplied by that set's
                    // coefficient, just as in the commitment stage.
                    for (int i = 0; i<listSettings.length; i++)
                    {
                        String settingsPrefix = listSettings[ i ];
                        int settingsValue = listSettingsValue[ i ];

                        // find the mode type index in user parameters values (0..3)
                        int[] listUserValues = resources.getIntArray(resources.getIdentifier(settingsPrefix+"_values", "array", context.getPackageName()));
                        // Both start at -1, so a settings id outside 0..3, or a user value absent
                        // from the values array, leaves index at -1 and skips this setting.
                        int index = -1;
                        int userValue = -1;

                        // The settings id array selects which profile field to read: 0 reads the
                        // cars value, 1 the bikes value, 2 the public transport value and 3 the
                        // walking value.
                        switch(settingsValue)
                        {
                            case 0 :
                            {
                                userValue = userObject.getCarsAndMeType();
                                index = indexInto(listUserValues, userValue);
                            }
                            break;

                            case 1 :
                            {
                                userValue = userObject.getBikesAndMeType();
                                index = indexInto(listUserValues, userValue);
                            }
                            break;

                            case 2 :
                            {
                                userValue = userObject.getPublicTransportAndMeType();
                                index = indexInto(listUserValues, userValue);
                            }
                            break;

                            case 3 :
                            {
                                userValue = userObject.getWalkingAndMeType();
                                index = indexInto(listUserValues, userValue);
                            }
                            break;
                        }
                        
                        Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), settingsPrefix + " setting is " + userValue + " at index " + index);

                        // The user's value position picks a coefficient-set name from the matching
                        // "_coeffs" string array. For example, if the user value is found at index
                        // 2, the third name is used as the prefix for each mode's dimen lookup.
                        // The two arrays must therefore be index-aligned.
                        if ( index >= 0 )
                        {
                            String[] listUserCoeff_str = resources.getStringArray(resources.getIdentifier(settingsPrefix+"_coeffs", "array", context.getPackageName()));
                            String coeffSetting = listUserCoeff_str[ index ];

                            for (int j = 0; j<listModes.length; j++)
                            {
                                String baseMode = listModes[ j ];
                                int baseModeId = listModeIds[ j ];

                                Pair<Integer, Double> pairWeight = mapModeWeighting.get(baseMode);
                                double double_weight = pairWeight.second;
                                double_weight *= typedValueWrapper.getFloatValue(resources.getIdentifier(coeffSetting+baseMode, DEF_TYPE, context.getPackageName()));

                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), coeffSetting+baseMode+" "+double_weight);

                                mapModeWeighting.put(baseMode, new Pair<Integer, Double>(baseModeId, double_weight));
                            }
                        }
                    }
                    
                    // Candidate modes are collected here in configuration order. The stable sort
                    // below keeps that order among equal weights.
                    List<Pair<Integer, Double>> listWeighting = new ArrayList<Pair<Integer, Double>>();
                    
                    for (int i = 0; i<listModes.length; i++)
                    {
                        String baseMode = listModes[ i ];
                        int baseModeId = listModeIds[ i ];

                        // retrieve filters values
                        if (ignoreFilters.allowMode(baseModeId))
                        {
                            // The car, bike and walk entries are dropped when the distance is
                            // known and reaches or exceeds the user maximum, unless filters are
                            // ignored for that mode. For example, with a maximum walk distance of
                            // 2000, a 2000 m trip drops walking and a 1999 m trip keeps it. There
                            // is no minimum-distance check in this strategy.
                            switch (baseModeId) {
                                //car
                                case 1:
                                    if (!ignoreFilters.ignoreFilterForMode(baseModeId) && distance >= 0 && distance >= maxCarDistance) {
                                        Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "ignore car only");
                                    } else {
                                        listWeighting.add(mapModeWeighting.get(baseMode));
                                    }
                                    break;

                                //bike
                                case 2:
                                    if (!ignoreFilters.ignoreFilterForMode(baseModeId) && distance >= 0 && distance >= maxBikeDistance) {
                                        Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "ignore bike only");
                                    } else {
                                        listWeighting.add(mapModeWeighting.get(baseMode));
                                    }
                                    break;

                                //walk
                                case 8:
                                    if (!ignoreFilters.ignoreFilterForMode(baseModeId) && distance >= 0 && distance >= maxWalkDistance) {
                                        Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "ignore walk only");
                                    } else {
                                        listWeighting.add(mapModeWeighting.get(baseMode));
                                    }
                                    break;

                                //other modes : we show them regardless the distance
                                default:
                                    // Ids other than car, bike and walk are kept whatever the
                                    // distance, as long as allowMode accepts them.
                                    listWeighting.add(mapModeWeighting.get(baseMode));
                                    break;
                            }
                        }
                    }

                    // The list is sorted by descending weight. Collections.sort is stable, so two
                    // modes both at 1.0 stay in the order of the coeffs_modes array.
                    Collections.sort(listWeighting, new WeightingComparator());

                    for (Pair<Integer, Double> elem : listWeighting) {
                        // Only strictly positive weights are queued, so any mode whose product
                        // reached 0 or below never reaches the caller.
                        if (elem.second > 0.d)
                        {
                            // indexInto maps the id back to its position in the parallel id array,
                            // only to print the mode name.
                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode " + elem.first + " " +listModes[indexInto(listModeIds, elem.first)]);

                            res.add(elem.first);
                        }
                    }
                    
                }
                break;

                case 0 :
                {
                    // In this strategy the journey's own mode picks one succession list. Each list
                    // entry contributes at most one mode id, the first one in it that passes its
                    // filter.
                    String[] listSuccession = null;

                    // Journey modes 0 to 3 each have their own succession array. Any other mode
                    // uses an empty array, which leaves the queue empty.
                    switch(journeyObject.getModeId())
                    {
                        case 0 :
                        {
                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "transit familly");
                            listSuccession = resources.getStringArray(R.array.journey_synthesis_succession_for_transit);
                        }
                        break;

                        case 1 :
                        {
                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "car familly");
                            listSuccession = resources.getStringArray(R.array.journey_synthesis_succession_for_car);
                        }
                        break;

                        case 2 :
                        {
                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "bike familly");
                            listSuccession = resources.getStringArray(R.array.journey_synthesis_succession_for_bike);
                        }
                        break;

                        case 3 :
                        {
                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "bikestation familly");
                            listSuccession = resources.getStringArray(R.array.journey_synthesis_succession_for_bikestation);
                        }
                        break;

                        default :
                        {
                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "Unsupported transport mode");
                            listSuccession = new String[0];
                        }
                        break;
                    }

                    // The bike-on-board flag counts only when its key exists and is true. Combined
                    // with the plan-trip resource flag, it disables mode 5 below.
                    final boolean useCarTrip = context.getResources().getBoolean(R.bool.specific_project_journey_use_plantrip_call);

                    final boolean bikeOnBoard = (SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD") && SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD"));

                    // Mode 2 requires "BICYCLE" in this list, while modes 3, 6 and 7 require
                    // "VELOV". ignoreTransportModeFilters decides which variant of the list is
                    // read.
                    ArrayList<String> listModes = Settings.getTransportModes(context, false, ignoreFilters.ignoreTransportModeFilters());

                    // Each entry is a "|"-separated list of fallbacks tried left to right, and
                    // bDone stops at the first accepted id. For example, with an entry "4|0", a
                    // 300 m trip and a minimum transit distance of, say, 500, both ids fail and
                    // this entry adds nothing; at 3000 m, id 4 also needs the car and multimode
                    // minimums below 3000.
                    for (String alt : listSuccession)
                    {
                        StringTokenizer st = new StringTokenizer(alt, "|");

                        boolean bDone=false;
                        while (bDone == false && st.hasMoreTokens())
                        {
                            // Integer.parseInt throws NumberFormatException if a configured token
                            // is not an integer, which aborts the whole ranking.
                            int modeId = Integer.parseInt(st.nextToken());

                            // Ids that allowMode rejects are skipped without ending the entry, so
                            // the next fallback is still tried.
                            if (ignoreFilters.allowMode(modeId))
                            {
                                switch(modeId)
                                {
                                    // Transit is accepted only when the distance is strictly
                                    // greater than the transit minimum. A trip exactly at the
                                    // minimum is filtered out.
                                    case 0 :
                                        // filter transit
                                        if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || minTransitDistance < distance)
                                        {
                                            res.add(0);
                                            bDone = true;
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 0");

                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 0");

                                        }
                                        break;

                                    // Car must fall strictly between its minimum and maximum.
                                    // With, say, a minimum of 1000 and a maximum of 50000, an 800
                                    // m trip fails and a 5000 m trip passes.
                                    case 1 :
                                        // filter car
                                        if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || (minCarDistance < distance && distance < maxCarDistance))
                                        {
                                            res.add(1);
                                            bDone = true;
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 1");
                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 1");

                                        }
                                        break;

                                    // The "VELOV" test sits outside the filter check, so
                                    // ignoreFilterForMode cannot bring this mode back when that
                                    // transport mode is absent from the settings list.
                                    case 3 :
                                        if (listModes.contains("VELOV"))
                                        {
                                            // filter bike
                                            if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || (minBikeDistance < distance && distance < maxBikeDistance))
                                            {
                                                res.add(3);
                                                bDone = true;
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 3");
                                            }
                                            else
                                            {
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 3");

                                            }
                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 3");

                                        }
                                        break;

                                    // Same bike distance window as mode 3, but gated on "BICYCLE"
                                    // being present in the transport-mode list.
                                    case 2 :
                                        if (listModes.contains("BICYCLE"))
                                        {
                                            // filter bike
                                            if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || (minBikeDistance < distance && distance < maxBikeDistance))
                                            {
                                                res.add(2);
                                                bDone = true;
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 2");

                                            }
                                            else
                                            {
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 2");

                                            }
                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 2");

                                        }
                                        break;

                                    // Because && binds tighter than ||, the distance branch needs
                                    // all three minimums (transit, multimode and car) to be
                                    // strictly below the distance. Either of the first two
                                    // conditions alone accepts the mode.
                                    case 4 :
                                        // filter transit, multimode & car
                                        if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || (minTransitDistance < distance && minMultiModeDistance < distance) && minCarDistance < distance)
                                        {
                                            res.add(4);
                                            bDone = true;
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 4");

                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 4");

                                        }
                                        break;

                                    // When plan-trip calls are enabled and bike-on-board is set,
                                    // mode 5 is never returned, even with filters ignored. The
                                    // next token of the entry is tried instead.
                                    case 5 :
                                        if (useCarTrip && bikeOnBoard)
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 5");
                                        }
                                        else
                                        {
                                            if (listModes.contains("BICYCLE")) {
                                                // filter bike and transit
                                                if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || (minTransitDistance < distance && minMultiModeDistance < distance) && (minBikeDistance < distance)) {
                                                    res.add(5);
                                                    bDone = true;
                                                    Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 5");
                                                } else {
                                                    Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 5");
                                                }
                                            } else {
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 5");
                                            }
                                        }
                                        break;

                                    // Modes 6 and 7 share mode 5's rule: "VELOV" must be listed,
                                    // and the transit, multimode and bike minimums must all be
                                    // strictly below the distance.
                                    case 6 :
                                        if (listModes.contains("VELOV"))
                                        {
                                            // filter bike and transit
                                            if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || (minTransitDistance < distance && minMultiModeDistance < distance) && (minBikeDistance < distance))
                                            {
                                                res.add(6);
                                                bDone = true;
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 6");
                                            }
                                            else
                                            {
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 6");
                                            }
                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 6");
                                        }
                                        break;

                                    case 7 :
                                        if (listModes.contains("VELOV"))
                                        {
                                            // filter bike and transit
                                            if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || (minTransitDistance < distance && minMultiModeDistance < distance) && (minBikeDistance < distance))
                                            {
                                                res.add(7);
                                                bDone = true;
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 7");
                                            }
                                            else
                                            {
                                                Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 7");
                                            }
                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 7");
                                        }
                                        break;

                                    // Walking has no minimum; it is accepted below the user's
                                    // maximum walk distance. A distance equal to the maximum is
                                    // filtered out.
                                    case 8 :
                                        // filter walk
                                        if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || distance < maxWalkDistance)
                                        {
                                            res.add(8);
                                            bDone = true;
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 8");
                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 8");
                                        }
                                        break;

                                    // Mode 13 uses the same strictly-greater transit minimum as
                                    // mode 0.
                                    case 13 :
                                        // filter TOD
                                        if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || minTransitDistance < distance)
                                        {
                                            res.add(13);
                                            bDone = true;
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 13");

                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 13");

                                        }
                                        break;

                                    // Without brackets, && still groups the two minimum tests
                                    // together. Mode 14 therefore needs both the transit and the
                                    // multimode minimums exceeded.
                                    case 14 :
                                        // filter transit & TOD
                                        if (ignoreFilters.ignoreFilterForMode(modeId) || distance < 0 || minTransitDistance < distance && minMultiModeDistance < distance)
                                        {
                                            res.add(14);
                                            bDone = true;
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 14");

                                        }
                                        else
                                        {
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "filter mode 14");

                                        }
                                        break;

                                    // Mode 20 ignores distance and ignoreFilterForMode entirely;
                                    // only its own settings switch decides. When the switch is
                                    // off, bDone stays false and the next fallback is tried.
                                    case 20 :
                                        // Synox
                                        if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_MODE_SYNOX"))
                                        {
                                            res.add(20);
                                            bDone = true;
                                            Logger.getLogger().d(JourneySynthesisTools.class.getSimpleName(), "return mode 20");
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                break;

                // Unified ids are queued in a fixed order (16 for BIKE, 17 for CAR, 15 for PT),
                // without distance filtering or profile weighting.
                case 2 :
                {
                    ArrayList<String> transportModesUnified = Settings.getTransportModes(context, false, false);
                    if (transportModesUnified.contains("BIKE"))
                    {
                        res.add(16);
                    }
                    if (transportModesUnified.contains("CAR"))
                    {
                        res.add(17);
                    }
                    if (transportModesUnified.contains("PT"))
                    {
                        res.add(15);
                    }
                }
                break;

                // Unknown strategy values return the empty queue, not null.
                default :
                    break;
            }
        }

        return res;
    }

    /**
     * Builds the full request URL for one mode. A modeId of 0 or more is used as given; a negative
     * value falls back to the journey's own mode. With the unified resource flag set, one
     * parameter format is used for every mode. Otherwise each mode id has its own endpoint and
     * parameter set, and an unlisted legacy id returns null. ignoreFilters swaps the user distance
     * limits for resource maxima and drops the operator exclusions.
     */
    public static String generateSynthesisUrl(Context context, oJourney journeyObject, Date date, int modeId, String userRequestId, int resCount, boolean ignoreFilters)
    {
        // Date and time are formatted separately with the device default locale. The time uses a
        // hyphen, so half past nine becomes "09-30". The legacy format sends them as
        // "&Date=<day>&DepartureTime=09-30", and the unified format joins them as "<day>_09-30".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String sDate = sdf.format(date);

        sdf = new SimpleDateFormat("HH-mm", Locale.getDefault());
        String sTime = sdf.format(date);

        String sStartType = "";
        String sArrivalType = "";
        String  sType = "";
        String sStartRequest = "";
        String sArrivalRequest = "";

        // The key parameter is chosen according to whether the planner URL resource contains
        // "preprod.". Each legacy branch later logs the URL with this exact substring replaced by
        // "***".
        String threeScaleKey = "&user_key=" + Tools.getThreeScaleKey(context, context.getString(R.string.url_journey_planner).contains("preprod."));

        final boolean riUnifiedEnabled = context.getResources().getBoolean(R.bool.specific_project_ri_unified_enabled);

        int journeyModeId = modeId>=0?modeId:journeyObject.getModeId();

        // Journey type 0 is a departure time and 1 an arrival time, each with a unified and a
        // legacy label. Any other type leaves sType empty.
        switch (journeyObject.getType())
        {
            case 0 :
                sType = riUnifiedEnabled?"DEPARTURE":"DepartureTime";
                break;
            case 1 :
                sType = riUnifiedEnabled?"ARRIVAL":"ArrivalTime";
                break;
        }

        // Maps the place type code to the label sent as DepartureType or DepType. Types 4 and 11
        // get no label here and keep the empty string.
        switch (journeyObject.getStartType())
        {
            case 6 :
                sStartType = "STOP_PLACE";
                break;

            case 1 :
                sStartType = "BOARDING_POSITION";
                break;

            case 3 :
            case 7 :
                sStartType = "ADDRESS";
                break;

            case 2 :
            case 8 :
            case 9 :
                sStartType = "POI";
                break;

            case 5 :
                sStartType = "COORDINATES";
                break;
        }

        switch (journeyObject.getArrivalType())
        {
            case 6 :
                sArrivalType = "STOP_PLACE";
                break;

            case 1 :
                sArrivalType = "BOARDING_POSITION";
                break;

            case 3 :
            case 7 :
                sArrivalType = "ADDRESS";
                break;

            case 2 :
            case 8 :
            case 9 :
                sArrivalType = "POI";
                break;

            case 5 :
                sArrivalType = "COORDINATES";
                break;
        }

        // Stop, address and point-of-interest types send the place id. The legacy format appends a
        // non-empty street number after a "$", as in "&DepId=<id>$<number>", while the unified
        // format sends it as a separate DepartureNumber parameter.
        switch (journeyObject.getStartType())
        {
            case 6 :
            case 1 :
            case 3 :
            case 2 :
            case 7 :
            case 8 :
            case 9 :
                if (riUnifiedEnabled) {
                    sStartRequest = "&DepartureId=" + journeyObject.getStartId();
                    if(journeyObject.getStartNumber() != null && journeyObject.getStartNumber().length() > 0){
                        sStartRequest += "&DepartureNumber=" + journeyObject.getStartNumber();
                    }
                    sStartRequest += "&DepartureType=" + sStartType;
                } else {
                    sStartRequest = "&DepId=" + journeyObject.getStartId();
                    if(journeyObject.getStartNumber() != null && journeyObject.getStartNumber().length() > 0){
                        sStartRequest += "$" + journeyObject.getStartNumber();
                    }
                    sStartRequest += "&DepType=" + sStartType;
                }
                break;
            // Types 4 and 5 send raw latitude and longitude strings. Type 11 does the same but
            // never adds a type label.
            case 4 :
            case 5 :
                if (riUnifiedEnabled){
                    sStartRequest = "&DepartureLatitude=" + journeyObject.getStartLatitude() + "&DepartureLongitude=" + journeyObject.getStartLongitude() + "&DepartureType=" + sStartType;
                } else {
                    sStartRequest = "&DepLat=" + journeyObject.getStartLatitude() + "&DepLon=" + journeyObject.getStartLongitude();
                }
                break;
            case 11 :
                if (riUnifiedEnabled){
                    sStartRequest = "&DepartureLatitude=" + journeyObject.getStartLatitude() + "&DepartureLongitude=" + journeyObject.getStartLongitude();
                } else {
                    sStartRequest = "&DepLat=" + journeyObject.getStartLatitude() + "&DepLon=" + journeyObject.getStartLongitude();
                }
                break;
        }

        // This override runs after the switch, so when address conversion is enabled, a type-3
        // start is sent as coordinates instead of an id.
        if (journeyObject.getStartType() == 3 &&
            context.getResources().getBoolean(R.bool.journey_select_convert_addresses_into_latlon))
        {
            if (riUnifiedEnabled) {
                sStartRequest = "&DepartureLatitude=" + journeyObject.getStartLatitude() + "&DepartureLongitude=" + journeyObject.getStartLongitude() + "&DepartureType=COORDINATES";
            } else {
                sStartRequest = "&DepLat=" + journeyObject.getStartLatitude() + "&DepLon=" + journeyObject.getStartLongitude();
            }
        }

        // Mode 20 overrides every earlier start format and then replaces every '.' in the
        // parameter string with ','. For example, "&DepLat=1.5&DepLon=2.25" becomes
        // "&DepLat=1,5&DepLon=2,25".
        if (journeyModeId == 20)
        {
            if (riUnifiedEnabled){
                sStartRequest = "&DepartureLatitude=" + journeyObject.getStartLatitude() + "&DepartureLongitude=" + journeyObject.getStartLongitude();
            } else {
                sStartRequest = "&DepLat=" + journeyObject.getStartLatitude() + "&DepLon=" + journeyObject.getStartLongitude();
            }

            sStartRequest = sStartRequest.replace('.', ',');
        }

        // The arrival side repeats the start logic with Arrival/Arr parameter names, including the
        // address and mode-20 overrides in the same order.
        switch (journeyObject.getArrivalType())
        {
            case 6 :
            case 1 :
            case 2 :
            case 3 :
            case 7 :
            case 8 :
            case 9 :
                if (riUnifiedEnabled) {
                    sArrivalRequest = "&ArrivalId=" + journeyObject.getArrivalId();
                    if(journeyObject.getArrivalNumber() != null && journeyObject.getArrivalNumber().length() > 0){
                        sArrivalRequest += "&ArrivalNumber=" + journeyObject.getArrivalNumber();
                    }
                    sArrivalRequest += "&ArrivalType=" + sArrivalType;
                } else {
                    sArrivalRequest = "&ArrId=" + journeyObject.getArrivalId();
                    if(journeyObject.getArrivalNumber() != null && journeyObject.getArrivalNumber().length() > 0){
                        sArrivalRequest += "$" + journeyObject.getArrivalNumber();
                    }
                    sArrivalRequest += "&ArrType=" + sArrivalType;
                }
                break;
            case 4 :
            case 5 :
                if (riUnifiedEnabled){
                    sArrivalRequest = "&ArrivalLatitude=" + journeyObject.getArrivalLatitude() + "&ArrivalLongitude=" + journeyObject.getArrivalLongitude() + "&ArrivalType=" + sArrivalType;
                } else {
                    sArrivalRequest = "&ArrLat=" + journeyObject.getArrivalLatitude() + "&ArrLon=" + journeyObject.getArrivalLongitude();
                }
                break;
            case 11 :
                if (riUnifiedEnabled){
                    sArrivalRequest = "&ArrivalLatitude=" + journeyObject.getArrivalLatitude() + "&ArrivalLongitude=" + journeyObject.getArrivalLongitude();
                } else {
                    sArrivalRequest = "&ArrLat=" + journeyObject.getArrivalLatitude() + "&ArrLon=" + journeyObject.getArrivalLongitude();
                }
                break;
        }

        if (journeyObject.getArrivalType() == 3 &&
            context.getResources().getBoolean(R.bool.journey_select_convert_addresses_into_latlon))
        {
            if (riUnifiedEnabled) {
                sArrivalRequest = "&ArrivalLatitude=" + journeyObject.getArrivalLatitude() + "&ArrivalLongitude=" + journeyObject.getArrivalLongitude() + "&ArrivalType=COORDINATES";
            } else {
                sArrivalRequest = "&ArrLat=" + journeyObject.getArrivalLatitude() + "&ArrLon=" + journeyObject.getArrivalLongitude();
            }
        }

        if (journeyModeId == 20)
        {
            if (riUnifiedEnabled){
                sArrivalRequest = "&ArrivalLatitude=" + journeyObject.getArrivalLatitude() + "&ArrivalLongitude=" + journeyObject.getArrivalLongitude();
            } else {
                sArrivalRequest = "&ArrLat=" + journeyObject.getArrivalLatitude() + "&ArrLon=" + journeyObject.getArrivalLongitude();
            }
            
            sArrivalRequest = sArrivalRequest.replace('.', ',');
        }

        // The trip option setting is compared with two resource strings. Any other value,
        // including one that matches neither, keeps FASTEST.
        String  sAlgo = "FASTEST";
        if(Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_less_change)))
            sAlgo = "MINCHANGES";
        else if(Settings.getTripOption(context).equals(context.getString(R.string.settings_value_itinerary_tripoptions_less_walking)))
            sAlgo = "SHORTEST";

        // Ignoring filters uses the resource maxima instead of the user's own limits, so a retry
        // searches the widest allowed range.
        int MaxWalkDist;
        if (ignoreFilters)
            MaxWalkDist = context.getResources().getInteger(R.integer.settings_distance_max_walk);
        else
            MaxWalkDist = Settings.getMaximumWalkDistance(context);

        int MaxBikeDist;
        if (ignoreFilters)
            MaxBikeDist = context.getResources().getInteger(R.integer.settings_distance_max_bike);
        else
            MaxBikeDist = Settings.getMaximumBikeDistance(context);

        int MaxRouteDist;
        if (ignoreFilters)
            MaxRouteDist = context.getResources().getInteger(R.integer.settings_distance_max_car);
        else
            MaxRouteDist = Settings.getMaximumCarDistance(context);
        
        // distances are sent in kilometers unless the project expects meters
        if (riUnifiedEnabled || !context.getResources().getBoolean((R.bool.specific_project_max_distance_in_meter)))
        {
            // Integer division truncates, so 2500 m becomes 2. Walking distance is never converted
            // and always stays in metres.
            MaxBikeDist /= 1000;
            MaxRouteDist /= 1000;
        }

        int BikeSpeedValue = Settings.getBikeSpeedValue(context);

        int WalkSpeedValue = Settings.getWalkSpeedValue(context);

        // Bike type index 1 doubles the already converted bike distance, so 2500 m gives 2 and
        // then 4. It also forces the speed to the first entry of the bike speed array.
        int iBikeType = Settings.getBikeTypeSelectedIndex(context);
        if(iBikeType == 1)
        {
            MaxBikeDist *= 2;
            int[] iBikeSpeedValueArray  = context.getResources().getIntArray(R.array.bike_speed_value);
            BikeSpeedValue = iBikeSpeedValueArray[0];
        }

        int iBikeLocation = Settings.getBikeLocationSelectedIndex(context);

        // Legacy format: car location 1 becomes "CategoryTypes=6", and location 2 becomes
        // "CategoryTypes=11" with iCarLocation reset to 1 for StopPark. Otherwise the raw index is
        // appended, as in "CategoryTypes=0". The legacy URLs add their own "&" before it, while
        // the unified prefixes already start with "&".
        String sParkType = "CategoryTypes=";
        String bikeParkType = "CategoryTypes=";
        if (riUnifiedEnabled){
            sParkType = "&StopToPlaceCar=";
            bikeParkType = "&StopToPlaceBike=";
        }

        int iCarLocation = Settings.getCarLocationSelectedIndex(context);

        if(!riUnifiedEnabled && iCarLocation == 1)
            sParkType += "6";
        else if (!riUnifiedEnabled && iCarLocation == 2)
        {
            iCarLocation = 1;
            sParkType += "11";
        }
        else
        {
            sParkType += iCarLocation;
            bikeParkType += iBikeLocation;
        }

        // The secure bike level defaults to a project resource, and selecting bike paths forces it
        // to "2".
        String sSecureBikeLevel = Integer.toString(context.getResources().getInteger(R.integer.specific_project_journey_settings_securebikelevel_defaultvalue));
        if (Settings.isBikePathSelected(context))
            sSecureBikeLevel = "2";

        // Only the language code of the default locale is sent, without the country.
        String      sLanguage = Locale.getDefault().getLanguage();

        // Each mode is followed by "|", then the project's additional modes are appended. Modes A
        // and B with an extra string "C" give "A|B|C". With an empty extra string, the trailing
        // "|" remains.
        String sModes ="";
        String sTripModes ="";
        ArrayList<String> arrayModes = Settings.getTransportModes(context, true, ignoreFilters, false);
        for(String sMode : arrayModes)
            sModes += (sMode + "|");

        sModes += context.getString(R.string.journey_default_additionnal_modes);

        ArrayList<String> arrayTripModes = Settings.getTransportModes(context, true, ignoreFilters);
        for(String sTripMode : arrayTripModes)
            sTripModes += (sTripMode + "|");

        // A project-wide fixed trip-mode string, when enabled, replaces the list built from
        // settings.
        if(context.getResources().getBoolean(R.bool.specific_project_ri_unified_unique_tripmodes)){
            sTripModes = context.getResources().getString(R.string.specific_project_ri_unified_tripmodes);
        }

        // Get forbidden and authorized operator ids
        String forbiddenOperators = "";
        String authorizedOperatorIds = "";
        // Every provider whose per-provider setting is false is excluded. The first id brings the
        // parameter name, and later ids are joined with "|": ids 3 and 7 give
        // "&ForbiddenOperatorIds=3|7". The setting defaults to true, so providers with no stored
        // setting stay allowed. Ignoring filters skips all of them, leaving the string empty.
        List<oTransport> providers = G.app.getDB().getAllTransportsAsList();
        context.getString(R.string.specific_project_cityevent_network_suffix);
        for (oTransport provider : providers) {
            String settingKey = "SETTINGS_KEY_ITINERARY_PROVIDER_" + provider.getShortIdTransport();
            if (ignoreFilters || SettingsManager.getBoolean(context, settingKey, true)) {
                continue;
            }
            if(forbiddenOperators.isEmpty()) {
                forbiddenOperators += "&ForbiddenOperatorIds=";
            } else {
                forbiddenOperators += "|";
            }

            forbiddenOperators += provider.getId();
        }
        // The authorized operator list is a fixed resource, sent only when the project flag
        // enables it.
        if(context.getResources().getBoolean(R.bool.specific_project_operator_authorized)){
            authorizedOperatorIds = "&AuthorizedOperatorIds=" + context.getResources().getString(R.string.specific_project_operator_authorized_id);
        }else{
            authorizedOperatorIds = "";
        }
        
        final boolean bikeOnBoard = (SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD") && SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_BIKE_TRAFFIC_BIKE_ON_BOARD"));
        
        //send VehicleJourneyAttribute for bike on board
        String vehicleJourneyAttribute="";
        // BikeOnBoard is requested only for modes 0 and 5. The wheelchair option adds "pmr",
        // joined with "|": both together give "&VehicleJourneyAttribute=BikeOnBoard|pmr". Only
        // legacy URLs include this parameter.
        if((journeyModeId == 0 ||
            journeyModeId == 5) && bikeOnBoard){
            vehicleJourneyAttribute="&VehicleJourneyAttribute=BikeOnBoard";
        }
        if(SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR") && SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")) {
            //pmr
            if (vehicleJourneyAttribute.isEmpty()) {
                vehicleJourneyAttribute = "&VehicleJourneyAttribute=pmr";
            }else{
                vehicleJourneyAttribute+="|pmr";
            }
        }
        // Unified requests express the wheelchair option and bike-on-board as their own parameters
        // instead of the combined attribute.
        String sAccessibility = "";
        if(riUnifiedEnabled && SettingsManager.contains(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR") && SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRIPOPTIONS_WHEELCHAIR")){
            sAccessibility = "&Accessibility=WheelChair";
        }

        String sBikeOnBoard = "";
        if(bikeOnBoard){
            sBikeOnBoard = "&BikeOnBoard=1";
        }
        
        // Boarding and parking times come from resources but drop to 0 when the "no specific car
        // mode" setting is on. They are used only by the car trip and plan-trip-with-car URLs.
        int boardingTime =  context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_boarding_time);
        int parkTime = context.getResources().getInteger(R.integer.specific_project_cartrip_plantripwithcar_parking_time);
        if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_NONE")) {
            boardingTime = 0;
            parkTime = 0;
        }
        String goThrough = "";

        // GoThrough is always sent by the car trip URL; its value is "true" or empty.
        if (SettingsManager.getBoolean(context, "SETTINGS_KEY_ITINERARY_TRANSPORT_SPECIFIC_CAR_MODE_PARKING")) {
            goThrough = "true";
        }
        
        // When speed is decided by the server, the legacy bike URLs omit BikeVelocity entirely.
        boolean velocityServerside = context.getResources().getBoolean(R.bool.specific_project_journey_velocity_decided_serverside);

        // MaxTrips is appended by most URLs, but the carpooling, TODTRIP and PLANTRIPWITHTOD URLs
        // leave it out.
        String maxTrips="&MaxTrips="+resCount;

        boolean useCarTrip = context.getResources().getBoolean(R.bool.specific_project_journey_use_plantrip_call);

        String result = null;

        // The unified URL ignores the mode id except through the mode-20 coordinate override. It
        // is returned without being written to the file log.
        if (riUnifiedEnabled){
            result = context.getString(R.string.url_journey_planner_unified_plantrip) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                    "&Date=" + sDate + "_" + sTime + "&DateType=" + sType + "&Algorithm=" + sAlgo + threeScaleKey + "&UserRequestRef=" + userRequestId +
                    "&MaxWalkDistance=" + MaxWalkDist + "&WalkSpeed=" + WalkSpeedValue + "&MaxBikeDistance=" + MaxBikeDist + "&MaxCarDistance="+MaxRouteDist+"&BikeSpeed=" + BikeSpeedValue +
                    "&BikeSecurityLevel=" + sSecureBikeLevel + "&TripModes=" + sTripModes + forbiddenOperators + authorizedOperatorIds + sParkType + bikeParkType + sAccessibility + sBikeOnBoard + "&Modes=" + sModes;

        } else {
            // The default branch leaves result null, so callers receive null for any legacy mode
            // id not listed here.
            switch (journeyModeId) {
                default:
                    break;

                case 0: // TRANSIT
                    result = (useCarTrip ? context.getString(R.string.url_journey_planner_plantrip) : context.getString(R.string.url_journey_planner)) +
                            context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&MaxWalkDist=" + MaxWalkDist + "&WalkSpeed=" + WalkSpeedValue + "&CalcMode=REALTIME&Language=" + sLanguage +
                            "&Modes=" + sModes +
                            forbiddenOperators + authorizedOperatorIds + "&Disruptions=1" + vehicleJourneyAttribute
                            + maxTrips;
                    // Each legacy URL is written to the file log with the key value masked by
                    // "***".
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;

                // The car trip URL sends no distance, walk or mode parameters. It does send the
                // parking category, preceded by an extra "&".
                case 1: // CARTRIP
                    result = context.getString(R.string.url_journey_planner_cartrip) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&Language=" + sLanguage +
                            "&BoardingTime=" + boardingTime + "&ParkTime=" + parkTime +
                            "&GoThrough=" + goThrough +
                            "&" + sParkType + maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;

                // The bike URL sends the converted, possibly doubled bike distance and the secure
                // bike level, with no walk parameters.
                case 2: // BIKE
                    result = context.getString(R.string.url_journey_planner_biketrip) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) +
                            "&MaxBikeDist=" + MaxBikeDist + "&secureBikeLevel=" + sSecureBikeLevel + "&CalcMode=REALTIME&Language=" + sLanguage + maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;

                case 3: // BIKESHARING
                    result = context.getString(R.string.url_journey_planner_bikesharingtrip) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&MaxWalkDist=" + MaxWalkDist + (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) + "&secureBikeLevel=" + sSecureBikeLevel + "&Language=" + sLanguage + maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;

                // Modes 9 and 12 share the car sharing endpoint and differ only in CarSharingType.
                // Mode 12 also sends the operator and vehicle-attribute filters.
                case 9: // CARSHARING
                    result = context.getString(R.string.url_journey_planner_carsharing) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&CarSharingType=CarSharing&Language=" + sLanguage+
                            maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                case 4: // PLANTRIPWITHCAR
                    result = context.getString(R.string.url_journey_planner_plantripwithcar) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&MaxWalkDist=" + MaxWalkDist + "&MaxRouteDist=" + MaxRouteDist + "&WalkSpeed=" + WalkSpeedValue + "&StopPark=" + iCarLocation + "&before=1&Language=" + sLanguage +
                            "&Modes=" + sModes +
                            "&BoardingTime=" + boardingTime + "&ParkTime=" + parkTime + "&" + sParkType +
                            forbiddenOperators + authorizedOperatorIds + "&Disruptions=1" + vehicleJourneyAttribute
                            +maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                case 5: //PLANTRIPWITHBIKE
                    result = context.getString(R.string.url_journey_planner_plantripwithbike) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&MaxWalkDist=" + MaxWalkDist + "&WalkSpeed=" + WalkSpeedValue + "&MaxBikeDist=" + MaxBikeDist + "&StopPark=" + iBikeLocation + "&before=1" +
                            (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) +
                            "&secureBikeLevel=" + sSecureBikeLevel + "&Language=" + sLanguage +
                            "&Modes=" + sModes+ forbiddenOperators + authorizedOperatorIds + "&Disruptions=1" + vehicleJourneyAttribute
                            +maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                // Modes 6 and 7 call the same endpoint and are distinguished by bikeorder=1 or
                // bikeorder=2. Mode 7 additionally sends WalkSpeed.
                case 6: // PLANTRIPWITHBIKESHARING
                    result = context.getString(R.string.url_journey_planner_plantripwithbikesharing) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&MaxWalkDist=" + MaxWalkDist + "&MaxBikeDist=" + MaxBikeDist + "&bikeorder=1" +
                            (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) +
                            "&secureBikeLevel=" + sSecureBikeLevel + "&Language=" + sLanguage +
                            "&Modes=" + sModes + forbiddenOperators + authorizedOperatorIds + "&Disruptions=1" + vehicleJourneyAttribute
                            +maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                case 7: // BIKETRIPWITHBIKESHARING
                    result = context.getString(R.string.url_journey_planner_plantripwithbikesharing) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&MaxWalkDist=" + MaxWalkDist + "&MaxBikeDist=" + MaxBikeDist + "&bikeorder=2" +
                            (velocityServerside ? "" : "&BikeVelocity=" + BikeSpeedValue) +
                            "&WalkSpeed=" + WalkSpeedValue + "&secureBikeLevel=" + sSecureBikeLevel + "&Language=" + sLanguage +
                            "&Modes=" + sModes + forbiddenOperators + authorizedOperatorIds + "&Disruptions=1" + vehicleJourneyAttribute
                            +maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                case 8: // WALKTRIP

                    result = context.getString(R.string.url_journey_planner_walktrip) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&WalkSpeed=" + WalkSpeedValue + "&MaxWalkDist=" + MaxWalkDist + "&CalcMode=REALTIME" + "&Language=" + sLanguage
                            + maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                case 10: // CARPOOLING
                    // Carpooling rebuilds both ends: it sends coordinates with ',' decimals when
                    // both are present, otherwise the city name with spaces turned into hyphens.
                    // With neither, the request built above is kept. This URL sends only the key
                    // and the date parameters.
                    if (journeyObject.getStartLatitude() != null && !journeyObject.getStartLatitude().isEmpty() &&
                            journeyObject.getStartLongitude() != null && !journeyObject.getStartLongitude().isEmpty()) {
                        sStartRequest = "&DepLat=" + journeyObject.getStartLatitude().replace('.', ',') + "&DepLon=" + journeyObject.getStartLongitude().replace('.', ',');
                    } else if (journeyObject.getStartCityName() != null && !journeyObject.getStartCityName().isEmpty()) {
                        sStartRequest = "&DepName=" + journeyObject.getStartCityName().replace(" ", "-");
                    }

                    if (journeyObject.getArrivalLatitude() != null && !journeyObject.getArrivalLatitude().isEmpty() &&
                            journeyObject.getArrivalLongitude() != null && !journeyObject.getArrivalLongitude().isEmpty()) {
                        sArrivalRequest = "&ArrLat=" + journeyObject.getArrivalLatitude().replace('.', ',') + "&ArrLon=" + journeyObject.getArrivalLongitude().replace('.', ',');
                    } else if (journeyObject.getArrivalCityName() != null && !journeyObject.getArrivalCityName().isEmpty()) {
                        sArrivalRequest = "&ArrName=" + journeyObject.getArrivalCityName().replace(" ", "-");
                    }

                    result = context.getString(R.string.url_journey_planner_carpooling) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            threeScaleKey +
                            "&Date=" + sDate + "&" + sType + "=" + sTime;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                case 11: //CARPOOL_TRANSIT
                    result = context.getString(R.string.url_journey_planner_carpooling_then_transit) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&WalkSpeed=" + WalkSpeedValue + "&MaxWalkDist=" + MaxWalkDist + "&CalcMode=REALTIME" +
                            forbiddenOperators + authorizedOperatorIds + "&Language=" + sLanguage + vehicleJourneyAttribute
                            + maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                case 12: // PLANTRIPWITHCARSHARING
                    result = context.getString(R.string.url_journey_planner_carsharing) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&CalcMode=REALTIME&CarSharingType=PlanTripWithCarSharing" + forbiddenOperators + authorizedOperatorIds + "&Language=" +
                            sLanguage + vehicleJourneyAttribute
                            +maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
                // TODTRIP sends walk, bike and route distances but no MaxTrips and no mode list.
                case 13:// TODTRIP
                    result = context.getString(R.string.url_journey_planner_todtrip) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&MaxWalkDist=" + MaxWalkDist + "&MaxBikeDist=" + MaxBikeDist + "&MaxRouteDist=" + MaxRouteDist + "&CalcMode=REALTIME&Language=" + sLanguage;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;

                case 14:// PLANTRIPWITHTOD
                    result = context.getString(R.string.url_journey_planner_plantripwithtod) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime + "&Algorithm=" + sAlgo +
                            "&UserRequestRef=" + userRequestId + threeScaleKey +
                            "&MaxWalkDist=" + MaxWalkDist + "&MaxBikeDist=" + MaxBikeDist + "&CalcMode=REALTIME&before=1&Language=" + sLanguage +
                            "&Modes=" + sModes;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;

                // By this point the mode-20 overrides have already put comma-decimal coordinates
                // into both ends of the request.
                case 20:// SYNOX
                    result = context.getString(R.string.url_journey_planner_synox) + context.getString(R.string.url_uid) + sStartRequest + sArrivalRequest +
                            "&Date=" + sDate + "&" + sType + "=" + sTime +
                            "&UserRequestRef=" + userRequestId + threeScaleKey + maxTrips;
                    Logger.getFileLogger().i(result.replace(threeScaleKey, "&user_key=***"));
                    break;
            }
        }
        return result;
    }

    /**
     * Returns the timestamp moved by one minute: earlier for type 1, which generateSynthesisUrl
     * sends as an arrival time, and later for type 0, a departure time. Other types return it
     * unchanged. For example, 600000 ms with type 0 gives 660000 ms, logged as minutes 10 and then
     * 11.
     */
    public static Date newDateForSynthesis(long lNewDate, oJourney journeyObject) {
        Logger.getLogger().d("JourneySynthesisTools", "newDateForSynthesis lNewDate=" + lNewDate/DateUtils.MINUTE_IN_MILLIS);
        switch (journeyObject.getType()) {
            case 1:
                lNewDate -= DateUtils.MINUTE_IN_MILLIS;
                break;
            case 0:
                lNewDate += DateUtils.MINUTE_IN_MILLIS;
                break;
        }
        Logger.getLogger().d("JourneySynthesisTools", "newDateForSynthesis returns "+lNewDate/DateUtils.MINUTE_IN_MILLIS);
        return new Date(lNewDate);
    }

    /**
     * Linear search returning the position of the first match, or -1 when the element is absent or
     * the array is empty. With duplicate values, the earliest index wins.
     */
    private static int indexInto(int array[], int elem) {
        for(int i=0;i<array.length;i++) {
            if (array[i] == elem) return i;
        }
        return -1;
    }
    
    /**
     * Orders weight pairs from highest to lowest weight; the ids play no part in the comparison.
     */
    private static class WeightingComparator implements Comparator<Pair<Integer, Double>>
    {
        public WeightingComparator()
        {
            super();
        }
        
        public int compare(Pair<Integer, Double> o1, Pair<Integer, Double> o2)
        {
            // Swapping the arguments of Double.compare reverses the natural order. Because
            // Double.compare places NaN above every number, a NaN weight sorts first here.
            return Double.compare(o2.second, o1.second);
        }
    }
}
