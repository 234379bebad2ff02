/*
 * Crowd-sourced road event shown as a map proximity item in the CROWDSOURCING family. Its int
 * event type is resolved through CrowdSourcingEventType.fromId on every request to pick the list
 * icon, the map icon and the description; TRAFFIC, ACCIDENT and ROAD have their own resources, and
 * other enum values fall back to the closed-road ones. setEventType also sets the display name
 * from the type's title string, and no other method sets it, so it needs a Context before getName
 * returns anything. getCity returns only the object given to setCity; it is not looked up from
 * cityid.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEventType;
import fr.ixsator.android_v2.map.ProximityFamily;

import java.util.Date;

public class oCrowdSourcingEvent implements IMapProximityItem {
	private int id;
	private boolean visible;
    private String name;
    private String latitude;
    private String longitude;
    private int cityid;
	/**
	 * Null until setLastRecordedDate is called.
	 */
	private Date lastRecordedDate;

	/**
     * Temporary distance variable used in order to sort the favorite
     */
    private int distance;

    private oCity _city = null;

    private int eventType;
    private String streetName;

	@Override
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	@Override
	public ProximityFamily getProximityFamily() {
		return ProximityFamily.CROWDSOURCING;
	}

	@Override
	public String getLatitude() {
		return latitude;
	}

	@Override
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	@Override
	public String getLongitude() {
		return longitude;
	}

	@Override
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	@Override
	public int getDistance()
	{
		return distance;
	}

	@Override
	public void setDistance(int distance)
	{
		this.distance = distance;
	}

	@Override
	public int getIcon() {
		int icon;
		switch (CrowdSourcingEventType.fromId(eventType)) {
			case TRAFFIC:
				icon = R.drawable.crowd_sourcing_event_traffic_jam;
				break;
			case ACCIDENT:
				icon = R.drawable.crowd_sourcing_event_accident;
				break;
			case ROAD:
				icon = R.drawable.crowd_sourcing_event_closed_road;
				break;
			default:
				icon = R.drawable.crowd_sourcing_event_closed_road;
		}
		return icon;
	}

	@Override
	public int getIconDescription() {
		int description;
		switch (CrowdSourcingEventType.fromId(eventType)) {
			case TRAFFIC:
				description = R.string.mapproximity_activity_map_display_traffic_jam;
				break;
			case ACCIDENT:
				description = R.string.mapproximity_activity_map_display_accident;
				break;
			case ROAD:
				description = R.string.mapproximity_activity_map_display_closed_road;
				break;
			default:
				description = R.string.mapproximity_activity_map_display_closed_road;
		}
		return description;
	}

	@Override
	public int getMapIcon()
	{
		int mapIcon;
		switch (CrowdSourcingEventType.fromId(eventType)) {
			case TRAFFIC:
				mapIcon = R.drawable.crowd_sourcing_event_traffic_jam_map;
				break;
			case ACCIDENT:
				mapIcon = R.drawable.crowd_sourcing_event_accident_map;
				break;
			case ROAD:
				mapIcon = R.drawable.crowd_sourcing_event_closed_road_map;
				break;
			default:
				mapIcon = R.drawable.crowd_sourcing_event_closed_road_map;
		}
		return mapIcon;
	}


	@Override
	public String getName() {
		return name;
	}

	@Override
	public oCity getCity() {
		return _city;
	}

	public void setCity( oCity _city) {
		this._city = _city;
	}

	@Override
	public int getCityId() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}

	@Override
	public void setVisible(boolean isVisible)
	{
		this.visible = isVisible;
	}

	/**
	 * Besides storing the id, this overwrites name with the type's localized title, so calling it
	 * again renames the event.
	 */
	public void setEventType(Context context, int eventType) {
		this.eventType = eventType;
		CrowdSourcingEventType crowdSourcingEventType = CrowdSourcingEventType.fromId(eventType);
		this.name = context.getString(crowdSourcingEventType.getTitle());
	}

	/**
	 * Always 0; the street is kept only as a name.
	 */
	@Override
	public int getStreetNumber() { return 0; }

	public String getStreetName()
	{
		return streetName;
	}

	public void setStreetName(String streetName)
	{
		this.streetName = streetName;
	}

	/**
	 * Returns the whole minutes elapsed since lastRecordedDate, across days. A negative value is
	 * clamped to 0, and a lastRecordedDate that was never set throws.
	 */
	public long getLastRecordedTimeInMinute()
	{
		long deltaTimeMinute;
		Date now = new Date();
		// Integer division truncates, so 119999 ms elapsed gives 1 minute.
		long lastRecordedInMinutes = (now.getTime() - lastRecordedDate.getTime()) / 60000L;
		deltaTimeMinute = (lastRecordedInMinutes < 0) ? 0 : lastRecordedInMinutes;
		return deltaTimeMinute;
	}

	public void setLastRecordedDate(long recordedAtTime)
	{
		// Expects milliseconds since the epoch, as Date(long) does.
		this.lastRecordedDate = new Date(recordedAtTime);
	}
}
