/*
 * Turns a journey-request URL into typed fields, then renders diagnostic text from those fields
 * and from a stored detailed journey. The constructor only keeps the URL and the database handle.
 * parse() must run before the getters or TextBuilder return anything but null, because it is what
 * fills the fields from the URL path and query. TextBuilder reads the parsed values through the
 * getters, caches them once as a placeholder map, and substitutes them into each line appended to
 * it. generateMessageBody reads the section rows of a detailed journey from the database and
 * builds a plain-text mail body with one three-line block per section.
 */
package fr.ixsator.android_v2.journey;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;

public class JourneyRequestHelper {

	private static final String TAG = JourneyRequestHelper.class.getSimpleName();

	/**
	 * Request kinds that a URL path segment can name; each constant matches the ids passed to its
	 * constructor, which here is only its own name.
	 */
	private enum RequestType {
		NotSupported("NotSupported"),
		DetailedTrip("DetailedTrip"),
		WalkTrip("WalkTrip"),
		BikeTrip("BikeTrip"),
		CarTrip("CarTrip"),
		GetCarPooling("GetCarPooling"),
		CarSharing("CarSharing"),
		BikeSharingTrip("BikeSharingTrip"),
		PlanTripWithBike("PlanTripWithBike"),
		PlanTripWithCar("PlanTripWithCar"),
		PlanTripWithBikeSharing("PlanTripWithBikeSharing");

		private final Collection<String> requestIds;
		private final String label;

		/**
		 * The label comes from a string resource named journey_request_type_label_ plus the
		 * lowercase constant name, e.g. journey_request_type_label_biketrip; since this runs when
		 * the enum is first used, G.app.context must already be set, and getIdentifier returning 0
		 * for a missing resource leads to the "???" label.
		 */
		RequestType(String... requestids) {
			this.requestIds = Arrays.asList(requestids);
			Context c = G.app.context;
			Resources r = c.getResources();
			int labelid = r.getIdentifier(
					"journey_request_type_label_" + this.name().toLowerCase(),
					"string", c.getPackageName());
			if (labelid > 0) {
				this.label = c.getString(labelid);
			}
			else {
				this.label = "???";
				Logger.getLogger().d(TAG, "Messing label to frequest type " + this.name());
			}
		}

		/**
		 * Linear scan over every constant, so an unknown id falls through to NotSupported instead
		 * of throwing.
		 */
		private static RequestType fromRequestId(String id) {
			for (RequestType type : values()) {
				if (type.requestIds.contains(id)) {
					return type;
				}
			}
			return NotSupported;
		}

		private String getLabel() {
			return this.label;
		}
	}

	private Context context;

	private SmartmovesDB DB;
	private String requestUrl;
	/**
	 * Stays null until parse() finds at least two path segments; the remaining parsed fields are
	 * only filled when this ends up other than NotSupported.
	 */
	private RequestType requestType;
	private ITripPoint departurePoint;
	private ITripPoint arrivalPoint;
	private LatLng departureCoordinates;
	/**
	 * Coordinates are an alternative to departurePoint/arrivalPoint; TextBuilder uses them only
	 * when no departure point was resolved.
	 */
	private LatLng arrrivalCoordinates;
	private Date departureTime;
	private Date arrivalTime;
	private String userRequestRef;
	private String algorithm;
	private String language;
	private Collection<String> modes;

	/**
	 * Returns null unless both parts are non-empty, so a latitude without a longitude gives no
	 * coordinates; non-numeric text throws NumberFormatException.
	 */
	private static LatLng buildLatLng(String lat, String lon) {
		if(lat == null || lat.length() <= 0 || lon == null || lon.length() <= 0)
			return null;
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
	}

	/**
	 * Date and time are joined with an underscore and parsed as yyyy-MM-dd_HH-mm, so the time must
	 * use a hyphen (08-30), not a colon; text that doesn't match throws ParseException, which
	 * parse() passes on.
	 */
	private static Date buildDate(String date, String time) throws ParseException {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());
		return (formatter.parse(date + '_' + time));
	}

	/**
	 * Keeps only the part before the first '$', so "1234$7" gives 1234; a value that isn't a plain
	 * integer before that throws NumberFormatException.
	 */
	private int extractId(String id) {
		if (id.indexOf('$') != -1) {
			id = id.substring(0, id.indexOf('$'));
		}
		return Integer.parseInt(id);
	}

	public void parse() throws Exception {
		if (!TextUtils.isEmpty(this.requestUrl)) {
			Uri request = Uri.parse(this.requestUrl);
			if (request.getPathSegments().size() >= 2) {
				// The request id is the second-to-last path segment, e.g. path /x/WalkTrip/json
				// gives WalkTrip.
				String requestId = request.getPathSegments().get(request.getPathSegments().size() - 2);
				this.requestType = RequestType.fromRequestId(requestId);
				if (requestType != RequestType.NotSupported) {
					Collection<String> queryParameters = request.getQueryParameterNames();
					if (queryParameters.contains("DepId")) {
						// The point is looked up in the database from the data type named by
						// DepType and the numeric part of DepId.
						this.departurePoint = DB.getITripPoint(Tools.getObjectDataType(request.getQueryParameter("DepType")), extractId(request.getQueryParameter("DepId")));
					}
					if (queryParameters.contains("ArrId")) {
						this.arrivalPoint = DB.getITripPoint(Tools.getObjectDataType(request.getQueryParameter("ArrType")), extractId(request.getQueryParameter("ArrId")));
					}
					if (queryParameters.contains("DepLat")) {
						this.departureCoordinates = buildLatLng(request.getQueryParameter("DepLat"), request.getQueryParameter("DepLon"));
					}
					if (queryParameters.contains("ArrLat")) {
						this.arrrivalCoordinates = buildLatLng(request.getQueryParameter("ArrLat"), request.getQueryParameter("ArrLon"));
					}
					// Both branches share the Date parameter; when DepartureTime is absent the
					// value of ArrivalTime is read as an arrival time, so a parse that returns
					// sets only one of departureTime and arrivalTime.
					if (queryParameters.contains("DepartureTime")) {
						this.departureTime = buildDate(request.getQueryParameter("Date"), request.getQueryParameter("DepartureTime"));
					}
					else {
						this.arrivalTime = buildDate(request.getQueryParameter("Date"), request.getQueryParameter("ArrivalTime"));
					}
					this.userRequestRef = request.getQueryParameter("UserRequestRef");
					this.algorithm = request.getQueryParameter("Algorithm");
					this.language = request.getQueryParameter("Language");
					String modeList = request.getQueryParameter("Mode");
					if (modeList != null) {
						// Mode values are split on '|', e.g. "BUS|TRAM" gives [BUS, TRAM]; the
						// Arrays.asList result is fixed-size.
						this.modes = Arrays.asList(modeList.split("\\|"));
					}
				}
			}
		}
	}

	/**
	 * No parsing happens here; call parse() before reading any of the getters.
	 */
	public JourneyRequestHelper(Context context, String requestUrl) {
		this.context = context;
		this.requestUrl = requestUrl;
		this.DB = G.app.getDB();
	}

	public RequestType getRequestType() {
		return requestType;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public ITripPoint getDeparturePoint() {
		return departurePoint;
	}

	public ITripPoint getArrivalPoint() {
		return arrivalPoint;
	}

	public LatLng getDepartureCoordinates() {
		return departureCoordinates;
	}

	public LatLng getArrivalCoordinates() {
		return arrrivalCoordinates;
	}

	public Date getDepartureTime() {
		return departureTime;
	}

	public Date getArrivalTime() {
		return arrivalTime;
	}

	public String getUserRequestRef() {
		return userRequestRef;
	}

	public String getAlgorithm() {
		return algorithm;
	}

	public String getLanguage() {
		return language;
	}

	public Collection<String> getModes() {
		return modes;
	}

	/**
	 * Each call returns a new builder with an empty buffer and no cached placeholders, bound to
	 * this helper's fields.
	 */
	public TextBuilder textBuilder() {
		return new TextBuilder();
	}

	/**
	 * The body is a dashed header with the journey's full date-time, then its departure date, then
	 * for each section a start line "time - From name (city)", a description line and an end line
	 * "time - To name (city)", and finally an optional request URL and a closing comment.
	 */
	@SuppressWarnings("deprecation")
	public String generateMessageBody(oJourneyDetailed journeyDetailed)
	{
		String msg = "";

		SimpleDateFormat dateFormat_full = new SimpleDateFormat(context.getString(R.string.datetimefull_format));
		SimpleDateFormat dateOnlyFormat = new SimpleDateFormat(context.getString(R.string.date_format));
		SimpleDateFormat timeOnlyFormat = new SimpleDateFormat(context.getString(R.string.time_format));
		
		msg = "------------\n" + context.getString(R.string.journeydetailed_activity_email_header,
				dateFormat_full.format(journeyDetailed.getDateTimeAsDate()));

		// Sections are read row by row from this cursor; when it is null or empty, the body
		// contains only the header, the departure date and the footer.
		Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeyDetailed.getId());

		msg += "\n\n" + dateOnlyFormat.format(journeyDetailed.getDepartureDateAsDate());
		
		if (cSections != null && cSections.moveToFirst()) {
			do {
				oJourneyDetailedSection journeyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
				String sDescription = "";
				
				String sStartName="";
				String sStartCity="";
				String sEndName="";
				String sEndCity="";
				String sStepStart ="";
				String sStepEnd="";
				oCity oStartCi;
				oCity oEndCi;

				int nStartCityId = 0, nEndCityId = 0;
				// Start-type codes pick the lookup: 1 finds a stop by id, 2/8/9 a place, 3/7 a
				// street, 6 a stop by logical id; any other code leaves the name empty and the
				// city id at 0.
				switch(journeyDetailedSection.getStartType())
				{
				case 1: { // stop
					oStop oStartSt = (oStop)DB.getStop(journeyDetailedSection.getStartId());
					if(oStartSt != null)
					{
						nStartCityId = oStartSt.getCityId();
						sStartName = oStartSt.getLogicalName();
					}
				}
				break;
				case 2:
				case 8:
				case 9: { // place
					oPlace oStartPl = (oPlace)DB.getPlace(journeyDetailedSection.getStartId());
					if(oStartPl != null)
					{
						nStartCityId = oStartPl.getCityId();
						sStartName = oStartPl.getName();
					}
				}
				break;
				case 3:
				case 7: { // street
					oStreet oStartStr = (oStreet)DB.getStreet(journeyDetailedSection.getStartId());
					if(oStartStr != null)
					{
						nStartCityId = oStartStr.getCityId();
						sStartName = oStartStr.getName();
						// A non-empty street number is put in front, so number 12 and name Main
						// Street give "12 Main Street".
						if(oStartStr.getNumber() != null && ! oStartStr.getNumber().isEmpty())
							sStartName = oStartStr.getNumber() + " " + sStartName;
					}
				}
				break;
				case 6: { // logical stop
					oStop oStartLo = (oStop)DB.getStopByLogical(journeyDetailedSection.getStartId());
					if(oStartLo != null)
					{
						nStartCityId = oStartLo.getCityId();
						sStartName = oStartLo.getLogicalName();
					}
				}
				break;
				default:
					break;
				}
				// The city is looked up even when the id is still 0; if none is found, the
				// parentheses stay empty, as in "From Main Street ()".
				oStartCi = (oCity)DB.getCity(nStartCityId);
				if(oStartCi != null)
					sStartCity = oStartCi.getName();

				// If no name was resolved, the start step stays empty and the line shows only the
				// time and " - ".
				if(sStartName != null && sStartName.length() > 0)
					sStepStart = context.getString(R.string.journeydetailed_display_from) + ' ' + sStartName + " (" + sStartCity + ")";

				// End point, resolved with the same type-code mapping as the start.
				switch(journeyDetailedSection.getEndType())
				{
				case 1: { // stop
					oStop oEndSt = (oStop)DB.getStop(journeyDetailedSection.getEndId());
					if(oEndSt != null)
					{
						nEndCityId = oEndSt.getCityId();
						sEndName = oEndSt.getLogicalName();
					}
				}
				break;
				case 2:
				case 8:
				case 9: { // place
					oPlace oEndPl = (oPlace)DB.getPlace(journeyDetailedSection.getEndId());
					if(oEndPl != null)
					{
						nEndCityId = oEndPl.getCityId();
						sEndName = oEndPl.getName();
					}
				}
				break;
				case 3:
				case 7: { // street
					oStreet oEndStr = (oStreet)DB.getStreet(journeyDetailedSection.getEndId());
					if(oEndStr != null)
					{
						nEndCityId = oEndStr.getCityId();
						sEndName = oEndStr.getName();
						if(oEndStr.getNumber() != null && ! oEndStr.getNumber().isEmpty())
							sEndName = oEndStr.getNumber() + " " + sEndName;
					}
				}
				break;
				case 6: { // logical stop
					oStop oEndLo = (oStop)DB.getStopByLogical(journeyDetailedSection.getEndId());
					if(oEndLo != null)
					{
						nEndCityId = oEndLo.getCityId();
						sEndName = oEndLo.getLogicalName();
					}
				}
				break;
				default:
					break;
				}
				oEndCi = (oCity)DB.getCity(nEndCityId);
				if(oEndCi != null)
					sEndCity = oEndCi.getName();

				if(sEndName != null && sEndName.length() > 0)
					sStepEnd = context.getString(R.string.journeydetailed_display_to) + ' ' + sEndName + " (" + sEndCity + ")";

				oLine oL = (oLine)DB.getLine(journeyDetailedSection.getLineId());
				String transporterName = "";

				// The description starts with the transport mode, followed by either line details
				// or a distance.
				sDescription += journeyDetailedSection.getTransportMode() + ' ';
				if(oL != null) {
					// The network name goes on its own line only when this project flag is set.
					if(context.getResources().getBoolean(R.bool.specific_project_journey_detailed_show_transporter))
					{
						oNetwork oN = (oNetwork)DB.getNetwork(oL.getNetworkId());
						if(oN != null)
							transporterName = "\n" + oN.getName();
					}
					String lastStopName = context.getString(R.string.journeydetailed_activity_direction_up_to);
					// The direction uses the section's stored last-stop name when its id is
					// positive, and otherwise the name of the line direction found for this line
					// and direction.
					if(journeyDetailedSection.getLastStopId() > 0)
					{
						lastStopName += journeyDetailedSection.getLastStopName();
					}
					else
					{
						oLineSens lineSens = (oLineSens) DB.getLineSensBySens(journeyDetailedSection.getLineId(), journeyDetailedSection.getDirection());
						if(lineSens != null)
							lastStopName += lineSens.getName();
					}
					String lineNumber = "";
					// The line number is shown as "12. " in front of the line name only when it is
					// non-empty.
					if(oL.getNumber().length() > 0)
						lineNumber = oL.getNumber() + ". ";
					sDescription += lineNumber + oL.getName() + "\n" + lastStopName + transporterName;
				}
				else if( journeyDetailedSection.getTransportMode().compareTo("WALK") == 0
						|| journeyDetailedSection.getTransportMode().compareTo("BICYCLE") == 0
						|| journeyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0 )
				{
					// Walk, bicycle and private-vehicle sections without a line show their
					// distance: 1500 gives "1.5km" (the decimal separator follows the default
					// locale) and 850 gives "850m"; other modes without a line show only the mode.
					int distance = journeyDetailedSection.getDistance();
					if(distance >= 1000)
					{
						double dDistance = (double)distance / 1000.0;
						String sDistance = String.format("%.1f", dDistance);
						sDescription += sDistance + "km";
					}
					else
					{
						sDescription += Integer.toString(distance) + 'm';
					}
				}

				msg += "\n\n" + timeOnlyFormat.format(journeyDetailedSection.getStartDateAsDate()) +
						" - " +
						sStepStart;
				msg += "\n" +
						sDescription;
				msg += "\n" +
						timeOnlyFormat.format(journeyDetailedSection.getEndDateAsDate()) +
						" - " +
						sStepEnd;
			} while(cSections.moveToNext());
			cSections.close();
		}
		// The raw request URL is added only when this project flag is set.
		if(context.getResources().getBoolean(R.bool.specific_project_journey_diagnostic_mail_append_url))
			msg += "\n------------\n" + journeyDetailed.getRequestUrl();
		msg += "\n------------\n" +  context.getString(R.string.journeydetailed_activity_email_comment);

		return msg;
	}

	/**
	 * Collects lines, each one wrapped with the current startOfLine prefix and endOfLine suffix
	 * (empty and newline by default), after ${dep}, ${arr}, ${time}, ${algo}, ${type} and ${url}
	 * have been replaced. A prefix or suffix change affects only the lines appended after it.
	 */
	public class TextBuilder {
		StringBuilder msg = new StringBuilder();
		String startOfLine = "";
		String endOfLine = "\n";
		/**
		 * Filled on the first appendLine and reused after that, so every line shows the helper's
		 * values as they were at that first call.
		 */
		Map<String, String> valuesMap; 

		public TextBuilder startOfLine(String startOfLine) {
			this.startOfLine = startOfLine;
			return this;
		}

		public TextBuilder endOfLine(String endOfLine) {
			this.endOfLine = endOfLine;
			return this;
		}

		public TextBuilder appendLine(String line) {
			String processedline = startOfLine + this.processText(line) + endOfLine;
			this.msg.append(processedline);
			return this;
		}

		public String build() {
			return msg.toString();
		}

		/**
		 * Missing point, name or city becomes "???", e.g. "Central (Springfield) (id: 42)".
		 */
		private String buildPoint(ITripPoint point) {
			if (point == null) {
				return "???";
			}
			else  {
				String name = point.getDisplayName();
				if (name == null) {
					name = "???";
				}
				String cityName = "???";
				if (point.getCity() !=  null && point.getCity().getName() != null) {
					cityName = point.getCity().getName();
				}
				return String.format("%s (%s) (id: %d)", name, cityName, point.getId());
			}
		}

		private String buildPoint(LatLng point) {
			if(point == null)
				return "???";
			// Five decimals, formatted in the default locale.
			return String.format("lat=%.5f, lon=%.5f", point.latitude, point.longitude);
		}

		/**
		 * depArr true adds the departure label, false adds the arrival label, and null adds
		 * nothing.
		 */
		private String buildDate(Date date, Boolean depArr) {
			SimpleDateFormat fmt = new SimpleDateFormat(
					context.getResources().getString(R.string.datetime_format), Locale.getDefault());
			String dateStr =  fmt.format(date);
			if (depArr != null) { 
				dateStr += " ("+context.getResources().getString(
						(depArr ? R.string.journey_diag_mail_departure : R.string.journey_diag_mail_arrival))+")";
			}
			return dateStr;
		}

		/**
		 * The arrival follows the departure's choice: if no departure point was resolved, both
		 * ends are shown as coordinates. The time is the departure time when it is set, otherwise
		 * the arrival time. getRequestType() must be non-null here, so parse() has to have
		 * succeeded first.
		 */
		private void initFields() {
			if (this.valuesMap == null) {
				String dep;
				String arr;
				if (getDeparturePoint() != null) {
					dep = buildPoint(getDeparturePoint());
					arr = buildPoint(getArrivalPoint());
				}
				else {
					dep = buildPoint(getDepartureCoordinates());
					arr = buildPoint(getArrivalCoordinates());
				}
				boolean isDepTime = getDepartureTime() != null;
				String time = buildDate((isDepTime ?
						getDepartureTime() : getArrivalTime()),
						isDepTime);
				String algo = getAlgorithm();
				String type = getRequestType().getLabel();
				String url = getRequestUrl();
				valuesMap = new HashMap<String, String>();
				valuesMap.put("dep", dep);
				valuesMap.put("arr", arr);
				valuesMap.put("time", time);
				valuesMap.put("algo", algo);
				valuesMap.put("type", type);
				valuesMap.put("url", url);
			}
		}

		/**
		 * StrSubstitutor replaces each ${key} found in the map; placeholders with other names stay
		 * as written.
		 */
		private String processText(String text) {
			initFields();
			StrSubstitutor sub = new StrSubstitutor(valuesMap);
			String processedText = sub.replace(text);
			return processedText;
		}
	}
}
