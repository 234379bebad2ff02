/*
 * Describes one proximity map layer, which can only be built by fromStringSeed from a
 * semicolon-separated seed of nine fields. The fields are, in order: title string name, drawable
 * name, family, target category, exclusivity flag, display order, visibility, setting key and
 * default setting. Resource names are turned into ids at parse time, and a malformed seed yields
 * null instead of throwing. Two layers are equal when family, target category and exclusivity
 * match, whatever their titles, icons or visibility. hashCode uses the same three fields.
 */
package fr.ixsator.android_v2.map;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;

import java.io.Serializable;
import java.util.StringTokenizer;

public class ProximityLayerType implements Serializable {

    /**
     * This is read from G.app.context resources when the class is initialized, so G.app must
     * already be set before the class is first used.
     */
    public final static int EVENT_CATEGORY = G.app.context.getResources().getInteger(R.integer.specific_project_cityevent_poi_category);

    public enum LayerVisibility {
        ENABLED,    //default actvttion, can be switched off by the user
        DISABLED,   //can't be activated
        FORCED,     //forced activated, can't be switched off by the user
        FORCED_HIDDEN,

        ;

        /**
         * Any name that is not an exact constant name, null included, falls back to ENABLED, not
         * to DISABLED.
         */
        public static LayerVisibility fromName(String name) {
            for ( LayerVisibility status : LayerVisibility.values()) {
                if (status.name().equals(name))
                    return status;
            }
            return ENABLED;
        }
    }

    private final int title;
    private final int pic;
    private final ProximityFamily family;           //the family is the family used to retrieve data
    private final String targetCat;                 //the sub category within the family used to retrieve data
    private final boolean isTargetCatExclusive;     //used to create a bigger cat in the UI than the used subcat
    /**
     * This is the only non-final field besides isCityEvent, but no method shown here changes it
     * after construction.
     */
    private LayerVisibility visibility;
    private final int displayOrder;
    private final String settingKey;
    private final boolean defaultSetting;
    private boolean isCityEvent = false;

    private ProximityLayerType(int title, int pic, ProximityFamily family, String targetCat, boolean isTargetCatExclusive, int displayOrder, LayerVisibility visibility, String settingKey, boolean defaultSetting) {
        this.title = title;
        this.pic = pic;
        this.family = family;
        this.targetCat = targetCat;
        this.visibility = visibility;
        this.displayOrder = displayOrder;
        this.isTargetCatExclusive = isTargetCatExclusive;
        this.settingKey = settingKey;
        this.defaultSetting = defaultSetting;

        // isCityEvent is true only for a non-exclusive layer whose targetCat parses to
        // EVENT_CATEGORY. A non-numeric targetCat throws NumberFormatException here, which is
        // swallowed and leaves the flag false.
        try {
            isCityEvent = isTargetCatExclusive == false && Integer.parseInt(targetCat) == EVENT_CATEGORY;
        }
        catch (Exception e) {
            //silently catched
        }
    }

    /**
     * Returns null for a null or empty seed, and also for any parse failure. Callers must
     * therefore check the result before use.
     */
    public static ProximityLayerType fromStringSeed(Context context, String seed) {
        if (null != seed && !seed.isEmpty()) {
            // All whitespace is removed before splitting, so " a ; b " reads as "a;b".
            // StringTokenizer skips empty fields between adjacent semicolons, which shifts every
            // later field by one position.
            StringTokenizer tok = new StringTokenizer(seed.replaceAll("\\s", ""), ";");
            try {
                // getIdentifier returns 0 instead of throwing when no resource of that name and
                // type exists, so an unknown title or icon name still yields a layer.
                int title = context.getResources().getIdentifier(tok.nextToken(), "string", context.getPackageName());
                int pic = context.getResources().getIdentifier(tok.nextToken(), "drawable", context.getPackageName());
                ProximityFamily family = ProximityFamily.fromName(tok.nextToken());
                String targetCat = tok.nextToken();
                // Boolean.valueOf gives true only for "true", ignoring case, and false for
                // anything else. Integer.valueOf throws on non-numeric text, and missing tokens
                // throw NoSuchElementException. Both land in the catch below, while tokens beyond
                // the ninth are ignored.
                boolean isTargetCatExclusive = Boolean.valueOf(tok.nextToken());
                int displayOrder = Integer.valueOf(tok.nextToken());
                LayerVisibility visibility = LayerVisibility.fromName(tok.nextToken());
                String settingKey = tok.nextToken();
                boolean defaultSetting = Boolean.valueOf(tok.nextToken());
                return new ProximityLayerType(title, pic, family, targetCat, isTargetCatExclusive, displayOrder, visibility, settingKey, defaultSetting);
            }
            catch (Exception e) {
                Logger.getLogger().e("ProximityLayerType", "malformed seed: " + seed, e);
                return null;
            }
        }
        return null;
    }

    //region Getter
    public String getSettingKey() {
        return settingKey;
    }

    public String getTargetCat() { return targetCat; }

    public boolean isTargetCatExclusive() {
        return isTargetCatExclusive;
    }

    public boolean getDefaultSetting() {
        return defaultSetting;
    }

    public ProximityFamily getFamily() {
        return family;
    }

    public int getTitle() {
        return title;
    }

    public int getPic() {
        return pic;
    }

    public LayerVisibility getVisibility() {
        return visibility;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public boolean isCityEvent() {
        return isCityEvent;
    }
    //endregion Getter

    //region equals
    @Override
    public boolean equals(Object o) {
        // targetCat.equals is reached without a null check. This works for seed-built layers,
        // because nextToken never returns null.
        if (null != o && o instanceof ProximityLayerType) {
            ProximityLayerType p = (ProximityLayerType)o;
            return this.family == p.family && this.isTargetCatExclusive == p.isTargetCatExclusive && this.targetCat.equals(p.targetCat);
        }
        return false;
    }

    /**
     * Equal layers share family, targetCat and exclusivity, so they get the same value. For
     * example, an exclusive layer with sum s hashes to -s and a non-exclusive one to s.
     */
    @Override
    public int hashCode() {
        return (family.hashCode() + targetCat.hashCode()) * (isTargetCatExclusive ? -1 : 1);
    }
    //endregion
}
