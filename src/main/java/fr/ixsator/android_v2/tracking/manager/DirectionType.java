/*
 * Maps each turn direction code to a string resource for its wording and a drawable for its arrow.
 * fromId turns a code received elsewhere into a constant, and the getters expose the resource ids
 * for display or speech.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.support.annotation.Nullable;

import fr.ixsator.android_v2.R;

public enum DirectionType {

    /**
     * Codes are declared out of numeric order and are not the ordinals, so lookups must go through
     * fromId, never values()[code].
     */
    HARDLEFT (1, R.string.direction_hard_left, R.drawable.direction_hardleft), LIGHTLEFT (7, R.string.direction_light_left, R.drawable.direction_lightleft), LEFT (4, R.string.direction_left, R.drawable.direction_left), CONTINUE (8, R.string.direction_continue, R.drawable.direction_continue), HARDRIGHT (3, R.string.direction_hard_right, R.drawable.direction_hardright), LIGHTRIGHT (9, R.string.direction_light_right, R.drawable.direction_lightright), RIGHT (6, R.string.direction_right, R.drawable.direction_right);

    private final int idDirection;
    private final int messageDirection;
    private final int directionDrawable;



    DirectionType(int idDirection, int messageDirection, int directionDrawable) {
        this.idDirection = idDirection;
        this.messageDirection = messageDirection;
        this.directionDrawable = directionDrawable;
    }

    /**
     * Scans every constant and returns the first with a matching code; codes with no constant,
     * such as 2 or 5, give null.
     */
    @Nullable
    public static DirectionType fromId(int id) {
        for (final DirectionType type : values()) {
            if (type.idDirection == id) {
                return type;
            }
        }
        return null;
    }

    public int getIdDirection() {
        return idDirection;
    }

    public int getMessageDirection() {
        return messageDirection;
    }

    public int getDirectionDrawable() {
        return directionDrawable;
    }

}
