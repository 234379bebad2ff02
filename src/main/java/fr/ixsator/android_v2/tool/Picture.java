/*
 * Maps transport modes, networks, operators, place categories, disruptions and turn directions to
 * Android resource ids, mostly by building a resource name and asking Resources.getIdentifier for
 * it in the app's own package. The by-id transport mode lookups first fetch the mode from the app
 * database, then use the same name mapping as the by-name variants, adding a "_white" suffix for
 * the white variant. Every getIdentifier-based method returns 0 when no resource of that name and
 * type exists, so callers must check for 0 before using the id.
 */
package fr.ixsator.android_v2.tool;

import android.annotation.SuppressLint;
import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.Normalizer;

import org.apache.commons.lang3.StringUtils;

public class Picture {

	/**
	 * Shorthand for the non-white picture; gives the same result as passing false.
	 */
	public static int getPictureByTransportModeById(Context context, int nTransportModeId) {
		return getPictureByTransportModeById(context, nTransportModeId, false);
	}

	/**
	 * Looks the mode up in the app database by id and returns 0 when no mode is found. Otherwise
	 * the mode's name goes through getTransportModePictureName: a mode named "Velo" resolves
	 * drawable mode_bike, or mode_bike_white when bWhite is true.
	 */
	public static int getPictureByTransportModeById(Context context, int nTransportModeId, boolean bWhite) {
		int transportMode_ResourceID = 0;
		SmartmovesDB DB = G.app.getDB();
		oTransportMode oTr = (oTransportMode) DB.getTransportMode(nTransportModeId);
		if(oTr != null){
			if (bWhite) {
				transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(oTr.getName()) + "_white", "drawable", context.getPackageName());
			} else {
				transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(oTr.getName()), "drawable", context.getPackageName());
			}
		}

		return transportMode_ResourceID;
	}

	public static int getPictureByTransportModeByName(Context context, String cTransportModeName) {
		return getPictureByTransportModeByName(context, cTransportModeName, false);
	}

	/**
	 * Builds the same names as the id-based overload but skips the database step. The name must
	 * not be null, because getTransportModePictureName calls a method on it.
	 */
	public static int getPictureByTransportModeByName(Context context, String cTransportModeName, boolean bWhite) {
		int transportMode_ResourceID;
		if (bWhite) {
			transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(cTransportModeName) + "_white", "drawable", context.getPackageName());
		} else {
			transportMode_ResourceID = context.getResources().getIdentifier("mode_" + getTransportModePictureName(cTransportModeName), "drawable", context.getPackageName());
		}
		return transportMode_ResourceID;
	}

	/**
	 * Matches case-insensitively against a fixed list and returns the drawable name fragment, and
	 * any unlisted name falls back to "bus". Several inputs share a fragment: SCHOOL and SCOLAIRE
	 * both give "school". CAR gives "coach" while VOITURE gives "car". A null argument throws
	 * NullPointerException.
	 */
	public static String getTransportModePictureName(String transportMode) {
		return transportMode.compareToIgnoreCase("BUS") == 0 ? "bus"
				: transportMode.compareToIgnoreCase("BOAT") == 0 ? "boat"
				: transportMode.compareToIgnoreCase("SCHOOL") == 0 ? "school"
				: transportMode.compareToIgnoreCase("METRO") == 0 ? "metro"
				: transportMode.compareToIgnoreCase("CAR") == 0 ? "coach"
				: transportMode.compareToIgnoreCase("TGV") == 0 ? "tgv"
				: transportMode.compareToIgnoreCase("TER") == 0 ? "ter"
				: transportMode.compareToIgnoreCase("TRAM") == 0 ? "tram"
				: transportMode.compareToIgnoreCase("AVION") == 0 ? "plane"
				: transportMode.compareToIgnoreCase("TRAIN") == 0 ? "train"
				: transportMode.compareToIgnoreCase("TROLLEY") == 0 ? "trolley"
				: transportMode.compareToIgnoreCase("FUNICULAIRE") == 0 ? "funicular"
				: transportMode.compareToIgnoreCase("TAXIBUS") == 0 ? "taxibus"
				: transportMode.compareToIgnoreCase("SCOLAIRE") == 0 ? "school"
				: transportMode.compareToIgnoreCase("MINIBUS") == 0 ? "minibus"
				: transportMode.compareToIgnoreCase("VELO") == 0 ? "bike"
				: transportMode.compareToIgnoreCase("VOITURE") == 0 ? "car"
				: transportMode.compareToIgnoreCase("MARCHE") == 0 ? "walk"
				: transportMode.compareToIgnoreCase("TAD") == 0 ? "tod"
				: transportMode.compareToIgnoreCase("TADPMR") == 0 ? "tod_ufr"
				: transportMode.compareToIgnoreCase("NAVETTE_ELEC") == 0 ? "cable_car"
				: transportMode.compareToIgnoreCase("COVOITURAGE") == 0 ? "car_pool"
				: transportMode.compareToIgnoreCase("VOITURE_PARTAGE") == 0 ? "car_sharing"
				: transportMode.compareToIgnoreCase("VELOV") == 0 ? "bike_station"
				: "bus";

	}

	/**
	 * Returns the label resource that SectionType gives for the mode's name, or 0 when the
	 * database has no mode with that id. The context argument is not used.
	 */
	public static int getTransportModePictureDescription(Context context, int nTransportModeId) {
		int transportMode_ResourceID = 0;
		SmartmovesDB DB = G.app.getDB();
		oTransportMode oTr = (oTransportMode) DB.getTransportMode(nTransportModeId);
		if(oTr != null){
			transportMode_ResourceID = SectionType.fromName(oTr.getName()).getLabel();
		}

		return transportMode_ResourceID;
	}

	/**
	 * Lowercases the operator with the default locale and looks up drawable station_<operator>. A
	 * null operator throws.
	 */
	public static int getPictureByStationOperator(Context context, String cStationOperator) {
		return context.getResources().getIdentifier("station_" + cStationOperator.toLowerCase(), "drawable", context.getPackageName());
	}

	/**
	 * Same pattern with a plane_ prefix.
	 */
	public static int getPictureByPlaneOperator(Context context, String cPlaneOperator) {
		return context.getResources().getIdentifier("plane_" + cPlaneOperator.toLowerCase(), "drawable", context.getPackageName());
	}

	@SuppressLint("DefaultLocale")
	public static int getPictureByNetwork(Context context, String cNetworkName) {
		// Whitespace is deleted first. NFD decomposition then splits each accented letter into its
		// base letter plus a combining mark, and the regex deletes everything that is not a letter
		// or digit, which removes those marks along with punctuation. Example: "Île de France"
		// becomes "iledefrance", so drawable network_iledefrance is looked up.
		String cNetworkNameWithoutSpaces = StringUtils.deleteWhitespace(cNetworkName);
		cNetworkNameWithoutSpaces = Normalizer.normalize(cNetworkNameWithoutSpaces, Normalizer.Form.NFD).replaceAll("[^\\p{L}\\p{N}]+", "").toLowerCase();
		return context.getResources().getIdentifier("network_" + cNetworkNameWithoutSpaces, "drawable", context.getPackageName());
	}

	/**
	 * The id-based variant: network 12 looks up drawable network_12_drawable.
	 */
	public static int getPictureByNetwork(Context context, int nNetworkId) {
		return context.getResources().getIdentifier("network_" + nNetworkId + "_drawable", "drawable", context.getPackageName());
	}

	/**
	 * Category 5 resolves place_category_5_drawable. The pictogram variant below appends _pict or
	 * _pict_white instead.
	 */
	public static int getMapPictureByPlaceCategory(Context context, int nCategoryId) {
		return context.getResources().getIdentifier("place_category_" + nCategoryId + "_drawable", "drawable", context.getPackageName());
	}
	
	public static int getPictureByPlaceCategory(Context context, int nCategoryId, boolean isWhite) {
		return context.getResources().getIdentifier("place_category_" + nCategoryId + (isWhite ? "_drawable_pict_white" : "_drawable_pict"), "drawable", context.getPackageName());
	}

	/**
	 * Resolves stop_drawable_pict or stop_drawable_pict_white. getRoadPicture uses the same suffix
	 * rule with a road_ prefix.
	 */
	public static int getStopPicture(Context context, boolean isWhite){
		return context.getResources().getIdentifier("stop_drawable_pict" + (isWhite ? "_white" : ""), "drawable", context.getPackageName());
	}

	public static int getRoadPicture(Context context, boolean isWhite){
		return context.getResources().getIdentifier("road_drawable_pict" + (isWhite ? "_white" : ""), "drawable", context.getPackageName());
	}

	/**
	 * Looks up a string resource, not a drawable: category 5 gives place_category_5_label, or 0 if
	 * that string is absent.
	 */
	public static int getCategoryPictureDescription(Context context, int nCategoryId) {
		return context.getResources().getIdentifier("place_category_" + nCategoryId + "_label", "string", context.getPackageName());
	}

	/**
	 * Disruption type 2 resolves disruptionType_2_drawable.
	 */
	public static int getPictureByDisruption(Context context, int nDisruptionType) {
		return context.getResources().getIdentifier("disruptionType_" + nDisruptionType + "_drawable", "drawable", context.getPackageName());
	}

	/**
	 * Uses compiled R ids instead of a name lookup. Only ids 1, 3, 4, 6, 7, 8 and 9 have a
	 * picture, and any other value, including 2 and 5, returns 0.
	 */
	public static int getDirectionPicture(int directionId){
		int nDrawableId = 0;
		switch(directionId) {
			case 1:
				nDrawableId = R.drawable.direction_hardleft;
				break;
			case 3:
				nDrawableId = R.drawable.direction_hardright;
				break;
			case 4:
				nDrawableId = R.drawable.direction_left;
				break;
			case 6:
				nDrawableId = R.drawable.direction_right;
				break;
			case 7:
				nDrawableId = R.drawable.direction_lightleft;
				break;
			case 8:
				nDrawableId = R.drawable.direction_continue;
				break;
			case 9:
				nDrawableId = R.drawable.direction_lightright;
				break;
		}
		return nDrawableId;
	}
}
