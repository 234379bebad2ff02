/*
 * Fills a SQLite table of disruption event types from app resources, choosing which rows to write
 * from the app's name string. When the class loads, sixty-nine INSERT statements are built. Each
 * joins a numeric id with a string array and an integer array read from resources by the two
 * builder methods. populate writes one of three runs of those statements, starting at id 0, and
 * upgrade writes the same run again only when the old schema version is 1. The resources handle
 * and the two name flags are static state read by every method, so the class cannot load until the
 * resources handle can be obtained.
 */
package fr.ixsator.android_v2.sqlite;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

/**
 * All members are static. The statement constants are built once per class load and shared by
 * populate and upgradeToVersion2, so editing a resource array changes the rows written on both the
 * fresh-install path and the upgrade path at the same time.
 */
public class DBSqlLiteData {

	/**
	 * This field must stay declared above the statement constants. Static initializers run in
	 * textual order, and each constant calls addStringParams and addIntParams, which read this
	 * field. If it were moved below them, it would still be null when they run, and class
	 * initialization would fail with a NullPointerException.
	 */
	private static Resources res = G.app.getResources();
	/**
	 * True only when the app_name resource equals this literal exactly, case included, since
	 * equals neither trims nor folds case. The value is computed once at class load and never
	 * recomputed, so every later call to populate or upgradeToVersion2 sees the same answer.
	 */
	private static boolean isItinisere = res.getString(R.string.app_name).equals("Itinisere");
	/**
	 * True when app_name equals either of the two literals here. Both flags compare the same
	 * single string against different literals, so at most one of them can be true. When neither
	 * is true, populate and upgradeToVersion2 fall through to their final branch.
	 */
	private static boolean isMoovisy = res.getString(R.string.app_name).equals("Moovizy") || res.getString(R.string.app_name).equals("Vialsace");
	
	/**
	 * Each constant is the INSERT for one event type id, and the id also appears as the first
	 * value. The text values come before the integer values, so the table's columns must run id,
	 * then the text columns, then the integer columns, and the size of each resource pair must fit
	 * that layout. For example, strings {"A","B"} and integers {1,2} for id 0 give INSERT INTO
	 * DisruptionEventType values (0, 'A', 'B', 1, 2).
	 */
	private static final String DISRUPTION_EVENT_TYPE_0 = "INSERT INTO DisruptionEventType values (0, " + addStringParams(R.array.disruption_event_type_0_strings) + addIntParams(R.array.disruption_event_type_0_integers);
	private static final String DISRUPTION_EVENT_TYPE_1 = "INSERT INTO DisruptionEventType values (1, " + addStringParams(R.array.disruption_event_type_1_strings) + addIntParams(R.array.disruption_event_type_1_integers);
	private static final String DISRUPTION_EVENT_TYPE_2 = "INSERT INTO DisruptionEventType values (2, " + addStringParams(R.array.disruption_event_type_2_strings) + addIntParams(R.array.disruption_event_type_2_integers);
	private static final String DISRUPTION_EVENT_TYPE_3 = "INSERT INTO DisruptionEventType values (3, " + addStringParams(R.array.disruption_event_type_3_strings) + addIntParams(R.array.disruption_event_type_3_integers);
	private static final String DISRUPTION_EVENT_TYPE_4 = "INSERT INTO DisruptionEventType values (4, " + addStringParams(R.array.disruption_event_type_4_strings) + addIntParams(R.array.disruption_event_type_4_integers);
	private static final String DISRUPTION_EVENT_TYPE_5 = "INSERT INTO DisruptionEventType values (5, " + addStringParams(R.array.disruption_event_type_5_strings) + addIntParams(R.array.disruption_event_type_5_integers);
	private static final String DISRUPTION_EVENT_TYPE_6 = "INSERT INTO DisruptionEventType values (6, " + addStringParams(R.array.disruption_event_type_6_strings) + addIntParams(R.array.disruption_event_type_6_integers);
	private static final String DISRUPTION_EVENT_TYPE_7 = "INSERT INTO DisruptionEventType values (7, " + addStringParams(R.array.disruption_event_type_7_strings) + addIntParams(R.array.disruption_event_type_7_integers);
	private static final String DISRUPTION_EVENT_TYPE_8 = "INSERT INTO DisruptionEventType values (8, " + addStringParams(R.array.disruption_event_type_8_strings) + addIntParams(R.array.disruption_event_type_8_integers);
	private static final String DISRUPTION_EVENT_TYPE_9 = "INSERT INTO DisruptionEventType values (9, " + addStringParams(R.array.disruption_event_type_9_strings) + addIntParams(R.array.disruption_event_type_9_integers);
	private static final String DISRUPTION_EVENT_TYPE_10 = "INSERT INTO DisruptionEventType values (10, " + addStringParams(R.array.disruption_event_type_10_strings) + addIntParams(R.array.disruption_event_type_10_integers);
	private static final String DISRUPTION_EVENT_TYPE_11 = "INSERT INTO DisruptionEventType values (11, " + addStringParams(R.array.disruption_event_type_11_strings) + addIntParams(R.array.disruption_event_type_11_integers);
	private static final String DISRUPTION_EVENT_TYPE_12 = "INSERT INTO DisruptionEventType values (12, " + addStringParams(R.array.disruption_event_type_12_strings) + addIntParams(R.array.disruption_event_type_12_integers);
	private static final String DISRUPTION_EVENT_TYPE_13 = "INSERT INTO DisruptionEventType values (13, " + addStringParams(R.array.disruption_event_type_13_strings) + addIntParams(R.array.disruption_event_type_13_integers);
	private static final String DISRUPTION_EVENT_TYPE_14 = "INSERT INTO DisruptionEventType values (14, " + addStringParams(R.array.disruption_event_type_14_strings) + addIntParams(R.array.disruption_event_type_14_integers);
	private static final String DISRUPTION_EVENT_TYPE_15 = "INSERT INTO DisruptionEventType values (15, " + addStringParams(R.array.disruption_event_type_15_strings) + addIntParams(R.array.disruption_event_type_15_integers);
	private static final String DISRUPTION_EVENT_TYPE_16 = "INSERT INTO DisruptionEventType values (16, " + addStringParams(R.array.disruption_event_type_16_strings) + addIntParams(R.array.disruption_event_type_16_integers);
	private static final String DISRUPTION_EVENT_TYPE_17 = "INSERT INTO DisruptionEventType values (17, " + addStringParams(R.array.disruption_event_type_17_strings) + addIntParams(R.array.disruption_event_type_17_integers);
	private static final String DISRUPTION_EVENT_TYPE_18 = "INSERT INTO DisruptionEventType values (18, " + addStringParams(R.array.disruption_event_type_18_strings) + addIntParams(R.array.disruption_event_type_18_integers);
	private static final String DISRUPTION_EVENT_TYPE_19 = "INSERT INTO DisruptionEventType values (19, " + addStringParams(R.array.disruption_event_type_19_strings) + addIntParams(R.array.disruption_event_type_19_integers);
	private static final String DISRUPTION_EVENT_TYPE_20 = "INSERT INTO DisruptionEventType values (20, " + addStringParams(R.array.disruption_event_type_20_strings) + addIntParams(R.array.disruption_event_type_20_integers);
	private static final String DISRUPTION_EVENT_TYPE_21 = "INSERT INTO DisruptionEventType values (21, " + addStringParams(R.array.disruption_event_type_21_strings) + addIntParams(R.array.disruption_event_type_21_integers);
	private static final String DISRUPTION_EVENT_TYPE_22 = "INSERT INTO DisruptionEventType values (22, " + addStringParams(R.array.disruption_event_type_22_strings) + addIntParams(R.array.disruption_event_type_22_integers);
	private static final String DISRUPTION_EVENT_TYPE_23 = "INSERT INTO DisruptionEventType values (23, " + addStringParams(R.array.disruption_event_type_23_strings) + addIntParams(R.array.disruption_event_type_23_integers);
	private static final String DISRUPTION_EVENT_TYPE_24 = "INSERT INTO DisruptionEventType values (24, " + addStringParams(R.array.disruption_event_type_24_strings) + addIntParams(R.array.disruption_event_type_24_integers);
	private static final String DISRUPTION_EVENT_TYPE_25 = "INSERT INTO DisruptionEventType values (25, " + addStringParams(R.array.disruption_event_type_25_strings) + addIntParams(R.array.disruption_event_type_25_integers);
	private static final String DISRUPTION_EVENT_TYPE_26 = "INSERT INTO DisruptionEventType values (26, " + addStringParams(R.array.disruption_event_type_26_strings) + addIntParams(R.array.disruption_event_type_26_integers);
	private static final String DISRUPTION_EVENT_TYPE_27 = "INSERT INTO DisruptionEventType values (27, " + addStringParams(R.array.disruption_event_type_27_strings) + addIntParams(R.array.disruption_event_type_27_integers);
	private static final String DISRUPTION_EVENT_TYPE_28 = "INSERT INTO DisruptionEventType values (28, " + addStringParams(R.array.disruption_event_type_28_strings) + addIntParams(R.array.disruption_event_type_28_integers);
	private static final String DISRUPTION_EVENT_TYPE_29 = "INSERT INTO DisruptionEventType values (29, " + addStringParams(R.array.disruption_event_type_29_strings) + addIntParams(R.array.disruption_event_type_29_integers);
	private static final String DISRUPTION_EVENT_TYPE_30 = "INSERT INTO DisruptionEventType values (30, " + addStringParams(R.array.disruption_event_type_30_strings) + addIntParams(R.array.disruption_event_type_30_integers);
	private static final String DISRUPTION_EVENT_TYPE_31 = "INSERT INTO DisruptionEventType values (31, " + addStringParams(R.array.disruption_event_type_31_strings) + addIntParams(R.array.disruption_event_type_31_integers);
	private static final String DISRUPTION_EVENT_TYPE_32 = "INSERT INTO DisruptionEventType values (32, " + addStringParams(R.array.disruption_event_type_32_strings) + addIntParams(R.array.disruption_event_type_32_integers);
	private static final String DISRUPTION_EVENT_TYPE_33 = "INSERT INTO DisruptionEventType values (33, " + addStringParams(R.array.disruption_event_type_33_strings) + addIntParams(R.array.disruption_event_type_33_integers);
	private static final String DISRUPTION_EVENT_TYPE_34 = "INSERT INTO DisruptionEventType values (34, " + addStringParams(R.array.disruption_event_type_34_strings) + addIntParams(R.array.disruption_event_type_34_integers);
	private static final String DISRUPTION_EVENT_TYPE_35 = "INSERT INTO DisruptionEventType values (35, " + addStringParams(R.array.disruption_event_type_35_strings) + addIntParams(R.array.disruption_event_type_35_integers);
	private static final String DISRUPTION_EVENT_TYPE_36 = "INSERT INTO DisruptionEventType values (36, " + addStringParams(R.array.disruption_event_type_36_strings) + addIntParams(R.array.disruption_event_type_36_integers);
	private static final String DISRUPTION_EVENT_TYPE_37 = "INSERT INTO DisruptionEventType values (37, " + addStringParams(R.array.disruption_event_type_37_strings) + addIntParams(R.array.disruption_event_type_37_integers);
	private static final String DISRUPTION_EVENT_TYPE_38 = "INSERT INTO DisruptionEventType values (38, " + addStringParams(R.array.disruption_event_type_38_strings) + addIntParams(R.array.disruption_event_type_38_integers);
	private static final String DISRUPTION_EVENT_TYPE_39 = "INSERT INTO DisruptionEventType values (39, " + addStringParams(R.array.disruption_event_type_39_strings) + addIntParams(R.array.disruption_event_type_39_integers);
	private static final String DISRUPTION_EVENT_TYPE_40 = "INSERT INTO DisruptionEventType values (40, " + addStringParams(R.array.disruption_event_type_40_strings) + addIntParams(R.array.disruption_event_type_40_integers);
	private static final String DISRUPTION_EVENT_TYPE_41 = "INSERT INTO DisruptionEventType values (41, " + addStringParams(R.array.disruption_event_type_41_strings) + addIntParams(R.array.disruption_event_type_41_integers);
	private static final String DISRUPTION_EVENT_TYPE_42 = "INSERT INTO DisruptionEventType values (42, " + addStringParams(R.array.disruption_event_type_42_strings) + addIntParams(R.array.disruption_event_type_42_integers);
	private static final String DISRUPTION_EVENT_TYPE_43 = "INSERT INTO DisruptionEventType values (43, " + addStringParams(R.array.disruption_event_type_43_strings) + addIntParams(R.array.disruption_event_type_43_integers);
	private static final String DISRUPTION_EVENT_TYPE_44 = "INSERT INTO DisruptionEventType values (44, " + addStringParams(R.array.disruption_event_type_44_strings) + addIntParams(R.array.disruption_event_type_44_integers);
	private static final String DISRUPTION_EVENT_TYPE_45 = "INSERT INTO DisruptionEventType values (45, " + addStringParams(R.array.disruption_event_type_45_strings) + addIntParams(R.array.disruption_event_type_45_integers);
	private static final String DISRUPTION_EVENT_TYPE_46 = "INSERT INTO DisruptionEventType values (46, " + addStringParams(R.array.disruption_event_type_46_strings) + addIntParams(R.array.disruption_event_type_46_integers);
	private static final String DISRUPTION_EVENT_TYPE_47 = "INSERT INTO DisruptionEventType values (47, " + addStringParams(R.array.disruption_event_type_47_strings) + addIntParams(R.array.disruption_event_type_47_integers);
	private static final String DISRUPTION_EVENT_TYPE_48 = "INSERT INTO DisruptionEventType values (48, " + addStringParams(R.array.disruption_event_type_48_strings) + addIntParams(R.array.disruption_event_type_48_integers);
	private static final String DISRUPTION_EVENT_TYPE_49 = "INSERT INTO DisruptionEventType values (49, " + addStringParams(R.array.disruption_event_type_49_strings) + addIntParams(R.array.disruption_event_type_49_integers);
	private static final String DISRUPTION_EVENT_TYPE_50 = "INSERT INTO DisruptionEventType values (50, " + addStringParams(R.array.disruption_event_type_50_strings) + addIntParams(R.array.disruption_event_type_50_integers);
	private static final String DISRUPTION_EVENT_TYPE_51 = "INSERT INTO DisruptionEventType values (51, " + addStringParams(R.array.disruption_event_type_51_strings) + addIntParams(R.array.disruption_event_type_51_integers);
	private static final String DISRUPTION_EVENT_TYPE_52 = "INSERT INTO DisruptionEventType values (52, " + addStringParams(R.array.disruption_event_type_52_strings) + addIntParams(R.array.disruption_event_type_52_integers);
	private static final String DISRUPTION_EVENT_TYPE_53 = "INSERT INTO DisruptionEventType values (53, " + addStringParams(R.array.disruption_event_type_53_strings) + addIntParams(R.array.disruption_event_type_53_integers);
	private static final String DISRUPTION_EVENT_TYPE_54 = "INSERT INTO DisruptionEventType values (54, " + addStringParams(R.array.disruption_event_type_54_strings) + addIntParams(R.array.disruption_event_type_54_integers);
	private static final String DISRUPTION_EVENT_TYPE_55 = "INSERT INTO DisruptionEventType values (55, " + addStringParams(R.array.disruption_event_type_55_strings) + addIntParams(R.array.disruption_event_type_55_integers);
	private static final String DISRUPTION_EVENT_TYPE_56 = "INSERT INTO DisruptionEventType values (56, " + addStringParams(R.array.disruption_event_type_56_strings) + addIntParams(R.array.disruption_event_type_56_integers);
	private static final String DISRUPTION_EVENT_TYPE_57 = "INSERT INTO DisruptionEventType values (57, " + addStringParams(R.array.disruption_event_type_57_strings) + addIntParams(R.array.disruption_event_type_57_integers);
	private static final String DISRUPTION_EVENT_TYPE_58 = "INSERT INTO DisruptionEventType values (58, " + addStringParams(R.array.disruption_event_type_58_strings) + addIntParams(R.array.disruption_event_type_58_integers);
	private static final String DISRUPTION_EVENT_TYPE_59 = "INSERT INTO DisruptionEventType values (59, " + addStringParams(R.array.disruption_event_type_59_strings) + addIntParams(R.array.disruption_event_type_59_integers);
	private static final String DISRUPTION_EVENT_TYPE_60 = "INSERT INTO DisruptionEventType values (60, " + addStringParams(R.array.disruption_event_type_60_strings) + addIntParams(R.array.disruption_event_type_60_integers);
	private static final String DISRUPTION_EVENT_TYPE_61 = "INSERT INTO DisruptionEventType values (61, " + addStringParams(R.array.disruption_event_type_61_strings) + addIntParams(R.array.disruption_event_type_61_integers);
	private static final String DISRUPTION_EVENT_TYPE_62 = "INSERT INTO DisruptionEventType values (62, " + addStringParams(R.array.disruption_event_type_62_strings) + addIntParams(R.array.disruption_event_type_62_integers);
	private static final String DISRUPTION_EVENT_TYPE_63 = "INSERT INTO DisruptionEventType values (63, " + addStringParams(R.array.disruption_event_type_63_strings) + addIntParams(R.array.disruption_event_type_63_integers);
	private static final String DISRUPTION_EVENT_TYPE_64 = "INSERT INTO DisruptionEventType values (64, " + addStringParams(R.array.disruption_event_type_64_strings) + addIntParams(R.array.disruption_event_type_64_integers);
	private static final String DISRUPTION_EVENT_TYPE_65 = "INSERT INTO DisruptionEventType values (65, " + addStringParams(R.array.disruption_event_type_65_strings) + addIntParams(R.array.disruption_event_type_65_integers);
	private static final String DISRUPTION_EVENT_TYPE_66 = "INSERT INTO DisruptionEventType values (66, " + addStringParams(R.array.disruption_event_type_66_strings) + addIntParams(R.array.disruption_event_type_66_integers);
	private static final String DISRUPTION_EVENT_TYPE_67 = "INSERT INTO DisruptionEventType values (67, " + addStringParams(R.array.disruption_event_type_67_strings) + addIntParams(R.array.disruption_event_type_67_integers);
	/**
	 * All sixty-nine constants are built when the class loads, whichever branch populate later
	 * takes. Every resource array named here must therefore exist in every build, even if its row
	 * is never written. If one is missing, getStringArray or getIntArray throws
	 * Resources.NotFoundException and class initialization fails.
	 */
	private static final String DISRUPTION_EVENT_TYPE_68 = "INSERT INTO DisruptionEventType values (68, " + addStringParams(R.array.disruption_event_type_68_strings) + addIntParams(R.array.disruption_event_type_68_integers);
	
	/**
	 * Turns a string-array resource into the quoted middle part of a VALUES list. Each element is
	 * wrapped in single quotes and followed by a comma and a space. A non-empty array therefore
	 * always leaves a trailing separator, which addIntParams, appended straight after, has to
	 * follow and close. For example, {"A","B"} gives 'A', 'B', with the trailing comma-space kept.
	 * An empty array adds nothing.
	 */
	public static String addStringParams(int stringsArrayInt) {
		String result = "";
		// The array is looked up through the shared static resources handle, so the id passed in
		// must name a string-array resource.
		String[] stringsArray = res.getStringArray(stringsArrayInt);

		for (int i = 0; i< stringsArray.length; i++) {
			// Elements are copied between the quotes in array order. The position of an item in
			// the resource therefore decides which column its value lands in.
			result += "'" + stringsArray[i] + "', ";
		}
		return result;
	}
	
	/**
	 * Builds the integer tail of a VALUES list and closes the list. Each number is followed by ",
	 * ", then ")" is appended and the trailing ", )" becomes ")". For example, {1,2} builds "1, 2,
	 * ", becomes "1, 2, )" and is returned as "1, 2)".
	 */
	public static String addIntParams(int integersArrayInt) {
		String result = "";
		// Read through getIntArray, so the resource must be an integer array. The values are
		// written out as plain decimal numbers with no quotes, which keeps them numeric in the
		// SQL.
		int[] intergersArray = res.getIntArray(integersArrayInt);

		for (int i = 0; i< intergersArray.length; i++) {
			result += intergersArray[i] + ", ";
		}
		// The parenthesis is appended before the replace so that the last separator and the
		// closing mark form the single pattern ", )". One replace can then drop the extra comma.
		result += ")";
		// Integer text holds no parentheses, so the only place ", )" can appear is the very end,
		// and the replace touches nothing else.
		return result.replace(", )", ")");
	}
	

    /**
     * Inserts the event type rows, choosing how many from the name flags. The first flag gets ids
     * 0 to 68 (69 rows), the second gets 0 to 7 (8 rows), and any other name gets 0 to 21 (22
     * rows). Rows go in ascending id order with one execSQL each, and no transaction is opened
     * here. If a statement throws SQLException, the statements after it in that branch do not run.
     */
    public static void populate(SQLiteDatabase db) {
    	
		// The first flag is tested first. Because at most one flag can be true, swapping the two
		// tests would not change which branch runs.
		if (isItinisere) {
	    	// Sixty-nine statements, ids 0 through 68, run in order. This is the only branch that
	    	// reaches ids 22 to 68.
	    	db.execSQL(DISRUPTION_EVENT_TYPE_0);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_1);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_2);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_3);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_4);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_5);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_6);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_7);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_8);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_9);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_10);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_11);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_12);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_13);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_14);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_15);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_16);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_17);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_18);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_19);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_20);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_21);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_22);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_23);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_24);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_25);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_26);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_27);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_28);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_29);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_30);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_31);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_32);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_33);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_34);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_35);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_36);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_37);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_38);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_39);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_40);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_41);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_42);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_43);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_44);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_45);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_46);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_47);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_48);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_49);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_50);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_51);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_52);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_53);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_54);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_55);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_56);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_57);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_58);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_59);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_60);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_61);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_62);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_63);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_64);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_65);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_66);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_67);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_68);
		}
		else if (isMoovisy) {
	    	// Only the first eight types, ids 0 through 7, are written for this name. The
	    	// constants for ids 8 to 68 are still built at class load but go unused on this path.
	    	db.execSQL(DISRUPTION_EVENT_TYPE_0);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_1);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_2);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_3);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_4);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_5);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_6);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_7);
		}
		else {
	    	// Every name that matches neither flag gets ids 0 through 21. A name needing a
	    	// different set would need its own flag and matching branches both here and in
	    	// upgradeToVersion2.
	    	db.execSQL(DISRUPTION_EVENT_TYPE_0);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_1);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_2);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_3);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_4);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_5);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_6);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_7);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_8);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_9);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_10);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_11);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_12);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_13);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_14);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_15);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_16);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_17);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_18);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_19);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_20);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_21);
		}

    }

    
	/**
	 * Applies data changes between schema versions and keys only on the old version. When it is 1,
	 * upgradeToVersion2 writes the event type rows; for any other old version the method returns
	 * without touching the database. For example, going from 1 to 3 writes the rows once, while
	 * going from 2 to 3 writes none.
	 */
	public static void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The old version is copied under this local name, and it alone decides whether any data
		// step runs.
		int user_version = oldVersion;

		// Holds 1, the only old version this method reacts to.
		int data_version_0 = 1;

		// An exact equality test, so an old version of 0 or anything above 1 does not match and no
		// rows are written.
		if (user_version == data_version_0) {
			// Runs the full insert for the current name in a single call, with no further version
			// steps after it.
			upgradeToVersion2(db);
		}	
   	}



	/**
	 * Writes the same rows for each name as populate, id for id: 69, 8 or 22 rows. The two methods
	 * must be kept in step, or a database upgraded from version 1 would hold a different set of
	 * event types than a newly created one. As in populate, each statement runs on its own with no
	 * transaction opened here.
	 */
	private static void upgradeToVersion2(SQLiteDatabase db) {

		// The order of the flag tests and the content of each branch match populate exactly.
		if (isItinisere) {
			// Ids 0 through 68 are inserted in ascending order, the same sixty-nine statements as
			// the first branch of populate.
			db.execSQL(DISRUPTION_EVENT_TYPE_0);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_1);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_2);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_3);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_4);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_5);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_6);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_7);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_8);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_9);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_10);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_11);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_12);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_13);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_14);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_15);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_16);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_17);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_18);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_19);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_20);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_21);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_22);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_23);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_24);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_25);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_26);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_27);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_28);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_29);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_30);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_31);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_32);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_33);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_34);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_35);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_36);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_37);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_38);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_39);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_40);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_41);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_42);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_43);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_44);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_45);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_46);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_47);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_48);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_49);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_50);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_51);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_52);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_53);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_54);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_55);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_56);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_57);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_58);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_59);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_60);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_61);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_62);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_63);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_64);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_65);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_66);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_67);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_68);
		}
		else if (isMoovisy) {
			// Ids 0 through 7 only, matching the second branch of populate.
			db.execSQL(DISRUPTION_EVENT_TYPE_0);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_1);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_2);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_3);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_4);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_5);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_6);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_7);
		}
		else {
	    	// Ids 0 through 21 for every other name, matching the final branch of populate.
	    	db.execSQL(DISRUPTION_EVENT_TYPE_0);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_1);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_2);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_3);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_4);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_5);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_6);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_7);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_8);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_9);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_10);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_11);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_12);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_13);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_14);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_15);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_16);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_17);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_18);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_19);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_20);
	    	db.execSQL(DISRUPTION_EVENT_TYPE_21);
		}
   	}

}
