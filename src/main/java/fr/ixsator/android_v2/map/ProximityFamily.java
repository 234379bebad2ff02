package fr.ixsator.android_v2.map;

/**
 * Lists the proximity data families, with NONE as the fallback value.
 */
public enum ProximityFamily {
    USER,
    STOPS,
    STREET,
    BIKESTATIONS,
    PARKINGS,
    CARSHARING,
    PLACES,
    DISRUPTIONS,
    CROWDSOURCING,

    NONE;

    /**
     * Matching is exact and case-sensitive on the constant name, so null, lowercase or unknown
     * names all return NONE.
     */
    public static ProximityFamily fromName(String name) {
        for ( ProximityFamily status : ProximityFamily.values()) {
            if (status.name().equals(name))
                return status;
        }
        return NONE;
    }
}
