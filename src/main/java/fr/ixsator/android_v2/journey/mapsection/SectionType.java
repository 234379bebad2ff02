/*
 * Maps transport-mode identifiers to display resources: a colour, a map picture, a white picture
 * and a label string for each mode string. fromName looks a constant up by its mode string, and
 * fromTransportModePicture looks one up by its map picture. Both scan values() in declaration
 * order and fall back to UNKNOWN when nothing matches.
 */
package fr.ixsator.android_v2.journey.mapsection;

import fr.ixsator.android_v2.R;

public	enum SectionType {
	/**
	 * UNKNOWN, WALK and WAIT use -1 in place of a picture resource. Because UNKNOWN is declared
	 * first, fromTransportModePicture(-1) returns UNKNOWN.
	 */
	UNKNOWN("",R.color.journey_unknown,-1,-1,R.string.journeysynthesis_activity_legend_others),
	BIKE("BICYCLE",R.color.journey_bike,R.drawable.mode_bike_map,R.drawable.mode_bike_white,R.string.settingsjourney_activity_transportmode_option_bike),
	BIKE_PATH("BICYCLE_PATH",R.color.journey_bike_path,R.drawable.mode_bike_path_map,R.drawable.mode_bike_white,R.string.settingsjourney_activity_transportmode_option_bike),
	BUS("BUS",R.color.journey_bus,R.drawable.mode_bus,R.drawable.mode_bus_white,R.string.settingsjourney_activity_transportmode_option_bus),
	/**
	 * Some constants share resources: COACH reuses every BUS resource and HST every TGV resource,
	 * so a lookup by picture cannot tell them apart.
	 */
	COACH("COACH",R.color.journey_bus,R.drawable.mode_bus,R.drawable.mode_bus_white,R.string.settingsjourney_activity_transportmode_option_bus),
	SCHOOL("SCHOOL",R.color.journey_school,R.drawable.mode_school,R.drawable.mode_bus_white,R.string.settingsjourney_activity_transportmode_option_school),
	CAR("PRIVATE_VEHICLE",R.color.journey_car,R.drawable.mode_car_map,R.drawable.mode_car_white,R.string.settingsjourney_activity_transportmode_option_car),
	METRO("METRO",R.color.journey_metro,R.drawable.mode_metro,R.drawable.mode_metro_white,R.string.settingsjourney_activity_transportmode_option_subway),
	TRAM("TRAMWAY",R.color.journey_tram,R.drawable.mode_tram,R.drawable.mode_tram_white,R.string.settingsjourney_activity_transportmode_option_tramway),
	TRAIN("TRAIN",R.color.journey_train,R.drawable.mode_train,R.drawable.mode_train_white,R.string.settingsjourney_activity_transportmode_option_train),
	TER("LOCAL_TRAIN",R.color.journey_train,R.drawable.mode_ter, R.drawable.mode_ter_white,R.string.settingsjourney_activity_transportmode_option_ter),
	TGV("RAPID_TRANSIT",R.color.journey_train,R.drawable.mode_tgv, R.drawable.mode_tgv_white,R.string.settingsjourney_activity_transportmode_option_tgv),
	HST("HST",R.color.journey_train,R.drawable.mode_tgv, R.drawable.mode_tgv_white,R.string.settingsjourney_activity_transportmode_option_tgv),
	WALK("WALK",R.color.journey_walk,-1,R.drawable.mode_walk_white,R.string.settingsjourney_activity_transportmode_option_walk),
	WAIT("WAIT",R.color.journey_wait,-1,-1,R.string.journeysynthesis_activity_legend_wait),
	BOAT("FERRY",R.color.journey_boat,R.drawable.mode_boat,R.drawable.mode_boat_white,R.string.settingsjourney_activity_transportmode_option_boat),
	TOD("TOD",R.color.journey_bus,R.drawable.mode_tod, R.drawable.mode_tod_white,R.string.settingsjourney_activity_transportmode_option_tod),;
	
	private final String id;
	private final int color;
	private final int pic;
	private final int picWhite;
	private final int label;
	
	SectionType(String id, int color, int pic, int picWhite, int label) {		
		this.id = id;
		this.color =color;
		this.pic = pic;
		this.picWhite = picWhite;
		this.label = label;
	}
	public String getId() {
		return id;
	}
	public int getColor() {
		return color;
	}
	public int getPic() {
		return pic;
	}
	public int getWhitePic() {
		return picWhite;
	}
	public int getLabel() {
		return label;
	}
	/**
	 * The match is exact and case-sensitive against the id. A null name equals no id, so
	 * fromName(null) returns UNKNOWN, as does an unlisted string such as "bus".
	 */
	public static SectionType fromName(final String name) {
		for (final SectionType sectionType : values()) {
			if (sectionType.getId().equals(name)) {
				return sectionType;
			}
		}
		return UNKNOWN;
	}

	/**
	 * The first constant in declaration order whose map picture equals the argument wins.
	 * R.drawable.mode_bus therefore gives BUS and never COACH, and R.drawable.mode_tgv gives TGV
	 * and never HST.
	 */
	public static SectionType fromTransportModePicture(final int transportMode_PictureID) {
		for (final SectionType sectionType : values()) {
			if (sectionType.getPic() == transportMode_PictureID) {
				return sectionType;
			}
		}
		return UNKNOWN;
	}
	

}
