/*
 * Places a marker for each crowd-sourced event recorded on the road section of a journey step.
 * handleStep asks a controller, built by the factory with a no-op callback, for the section's
 * events. createMarkerForEvent turns each event into an oCrowdSourcingEvent and fills in street
 * and city data from the database and the user's distance. It then builds an HTML description,
 * adds the map marker, and records the marker both in the base list and in customMarkers.
 * getInfoWindow later uses that CustomMarker to build the balloon view.
 */
package fr.ixsator.android_v2.journey.crowdsourcing;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingCallback;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingControllerFactory;
import fr.ixsator.android_v2.crowdsourcing.CrowdSourcingEvent;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.maptool.BalloonV2Factory;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.MarkerItem;
import fr.ixsator.android_v2.object.oCrowdSourcingEvent;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.tool.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;

public class JourneyMapPrivateTransportCrowdSourcingHandler extends JourneyMapCrowdSourcingHandler {
	/**
	 * Maps each marker created here to its CustomMarker, which getCustomMarker and getInfoWindow
	 * read.
	 */
	private Map<Marker, CustomMarker> customMarkers = new HashMap<Marker, CustomMarker>();

	public JourneyMapPrivateTransportCrowdSourcingHandler(Context context) {
		super(context);
	}

	@Override
	public void handleStep(GoogleMap map, oJourneyDetailedStep step) {
		Logger.getLogger().d(getClass().getSimpleName(),
				"step is " + step.getStreetSectionId());
		
		// A new controller is built on every call, and a null result is treated as no events.
		List<CrowdSourcingEvent> events = new CrowdSourcingControllerFactory(context)
				.createCrowdSourcingController(CrowdSourcingCallback.NO_OP)
				.getAllEventsOnRoadSection(step.getStreetSectionId());
		if(events != null) {
			for (CrowdSourcingEvent event : events) {
				createMarkerForEvent(map, event);
			}
		}
	}

	private void createMarkerForEvent(GoogleMap map, CrowdSourcingEvent event) {
		// Null events are skipped without adding a marker.
		if (event != null) {
			
			oCrowdSourcingEvent objCrowdEvent = new oCrowdSourcingEvent();
			Logger.getLogger()
					.d(getClass().getSimpleName(),
							"elem at " + event.getLatitude() + ":" + event.getLongitude()
									+ " streetSection=" + event.getStreetId());

			objCrowdEvent.setId(event.getEventId());
			objCrowdEvent.setEventType(context, event.getEventTypeId());
			objCrowdEvent.setLatitude(event.getLatitude());
			objCrowdEvent.setLongitude(event.getLongitude());
			objCrowdEvent.setLastRecordedDate(event.getLastAskDate());

			// The event's street id is narrowed to int for the lookup. On a hit, the city and
			// street name come from the database; otherwise only the event's road name is used.
			oStreet oStr = (oStreet) DB.getStreet((int) event.getStreetId());
			if (oStr != null) {
				objCrowdEvent.setCityid(oStr.getCityId());
				objCrowdEvent.setCity(oStr.getCity());
				objCrowdEvent.setStreetName(oStr.getName());
			} else
				objCrowdEvent.setStreetName(event.getRoadName());

			// Distance stays -1 when there is no last user position or the event has no
			// coordinates, and -1 drops the distance line from the description below.
			int distance = -1;
			objCrowdEvent.setDistance(distance);
			oPosition positionUser = G.app.getLastPosition();
			if (positionUser != null && event.getLatitude() != null && event.getLongitude() != null) {
				Location locationUser = new Location("");
				locationUser.setLatitude(positionUser.getLatitude());
				locationUser.setLongitude(positionUser.getLongitude());

				Location locationStopPoint = new Location("");
				// The coordinates are read back as strings from objCrowdEvent and parsed, although
				// the null check above is made on the event's own values.
				locationStopPoint.setLatitude(Double.parseDouble(objCrowdEvent.getLatitude()));
				locationStopPoint.setLongitude(Double.parseDouble(objCrowdEvent.getLongitude()));
				// distanceTo returns metres as a float, and the cast truncates it, for example
				// 849.7 becomes 849.
				distance = (int) locationStopPoint.distanceTo(locationUser);
				objCrowdEvent.setDistance(distance);
			}

			String sDescription = "";

			if ((objCrowdEvent.getStreetName() != null) && (!objCrowdEvent.getStreetName().isEmpty()))
				sDescription += objCrowdEvent.getStreetName();

			if (distance >= 0) {
				if (!sDescription.isEmpty())
					sDescription += "<br>";

				// 1534 m becomes "1.5km" and 850 m becomes "850m". String.format uses the default
				// locale, so the decimal separator can be a comma. Each distance part ends with
				// "<br>".
				if (distance >= 1000) {
					double dDistance = (double) distance / 1000;
					String sDistance = String.format("%.1f", dDistance);
					sDescription += sDistance + "km<br>";
				} else
					sDescription += Integer.toString(distance) + "m<br>";

			}

			// The last-recorded text is always appended, even when both the street name and the
			// distance are absent.
			sDescription += context.getString(
					R.string.last_recorded_time,
					objCrowdEvent.getLastRecordedTimeInMinute());

			// An event without coordinates gets no marker and so is not registered.
			if (event.getLatitude() != null && event.getLongitude() != null) {
				LatLng gp = Tools.getPoint(
						objCrowdEvent.getLatitude(),
						objCrowdEvent.getLongitude());

				MarkerOptions options = new MarkerOptions();
				// The snippet receives plain text, because Jsoup's text() drops the <br> tags,
				// while the CustomMarker below keeps the HTML description for the balloon.
				options = options.position(gp).title(objCrowdEvent.getName()).snippet(Jsoup.parse(sDescription).text());

				// A custom icon is set only for a positive resource id; otherwise the map's
				// default marker icon is used.
				if (objCrowdEvent.getMapIcon() > 0)
					options = options.icon(BitmapDescriptorFactory
							.fromResource(objCrowdEvent.getMapIcon()));

				Marker m = map.addMarker(options);
				CustomMarker cm = new CustomMarker(m, false, new MarkerItem(
						objCrowdEvent.getMapIcon(), m.getPosition(),
						m.getTitle(), sDescription,
						ProximityFamily.CROWDSOURCING, objCrowdEvent.getId(), -1), null);
				// Registering in the base list lets manageMarker recognise this marker.
				addMarker(m);
				customMarkers.put(m, cm);
			}
		}
	}
	
	@Override
	public View getInfoWindow(Marker m) {
		// Markers not created by this handler have no CustomMarker and therefore get null.
		CustomMarker cm = getCustomMarker(m);
		return (cm == null) ? null : BalloonV2Factory.getView(context,
				cm);
	}

	@Override
	public CustomMarker getCustomMarker(Marker m) {
		return customMarkers.get(m);
	}
}
