package fr.ixsator.android_v2.tool;

import android.content.Context;

import fr.ixsator.android_v2.R;

/**
 * Use this class to get the right directions pictures and texts
 */
public class DirectionsHelper {

    /**
     * Return the direction picture resource for the given direction
     * @param direction
     * @return drawable resource ID, or 0 if there is none
     */
    public static int getDirectionPicture(int direction) {
        // Only codes 1, 3, 4, 6, 7, 8 and 9 have a picture. Codes 2 and 5, and anything else,
        // return 0, so callers must check for 0 before using the result as a drawable.
        int dir = 0;
        switch (direction) {
            case 1: dir = R.drawable.direction_hardleft; break;
            case 3: dir = R.drawable.direction_hardright; break;
            case 4: dir = R.drawable.direction_left; break;
            case 6: dir = R.drawable.direction_right; break;
            case 7: dir = R.drawable.direction_lightleft; break;
            case 8: dir = R.drawable.direction_continue; break;
            case 9: dir = R.drawable.direction_lightright;break;
        }
        return dir;
    }

    /**
     * Return the relative text (relative means that the phrase does no make sense on its own) given the context
     * @param context
     * @param direction
     * @return relative direction String
     */
    public static String getRelativeDirection(Context context, int direction) {
        // Code 0 gives the literal "???". Codes 5, negatives and values above 9 give null, so
        // callers must handle null.
        int stringResId = 0;
        String strDir = null;
        switch (direction) {
            case 0:
                strDir = "???";
                break;
            case 1:
                stringResId = R.string.direction_hard_left;
                break;
            case 2:
                stringResId = R.string.direction_start;
                break;
            case 3:
                stringResId = R.string.direction_hard_right;
                break;
            case 4:
                stringResId = R.string.direction_left;
                break;
            case 6:
                stringResId = R.string.direction_right;
                break;
            case 7:
                stringResId = R.string.direction_light_left;
                break;
            case 8:
                stringResId = R.string.direction_continue;
                break;
            case 9:
                stringResId = R.string.direction_light_right;
                break;
            default:
                break;
        }

        // Generated resource IDs are positive, so 0 means no string was chosen. This also avoids
        // getString(0), which throws Resources.NotFoundException.
        if (stringResId > 0) {
            strDir = context.getString(stringResId);
        }


        return strDir;
    }

    /**
     * Return the text (with a magnetic spirit)
     * @param context
     * @param direction
     * @return magnetic direction String
     */
    public static String getMagneticDirection(Context context, int direction) {

        // Uses the same code table as getRelativeDirection, read as compass points: 8 north, 2
        // south, 4 west, 6 east. Code 0 gives "???" and code 5 or unknown codes give null.
        int stringResId = 0;
        String strDir = null;
        switch (direction) {
            case 0:
                strDir = "???";
                break;
            case 1:
                stringResId = R.string.direction_south_west;
                break;
            case 2:
                stringResId = R.string.direction_south;
                break;
            case 3:
                stringResId = R.string.direction_south_east;
                break;
            case 4:
                stringResId = R.string.direction_west;
                break;
            case 6:
                stringResId = R.string.direction_east;
                break;
            case 7:
                stringResId = R.string.direction_north_west;
                break;
            case 8:
                stringResId = R.string.direction_north;
                break;
            case 9:
                stringResId = R.string.direction_north_east;
                break;
            default:
                break;
        }

        // As above, 0 means no resource, so strDir keeps "???" or null.
        if (stringResId > 0) {
            strDir = context.getString(stringResId);
        }

        return strDir;
    }
}
