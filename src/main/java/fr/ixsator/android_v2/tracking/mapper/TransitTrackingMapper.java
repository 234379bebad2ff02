package fr.ixsator.android_v2.tracking.mapper;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.DataGetTripPointsResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.DataShapesResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.GetTripPointsResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.HoursResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.ShapesResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.VehicleJourneyHoursResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.LineResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.StopPointResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.VehicleJourneyResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.VehiclePositionResponse;
import fr.ixsator.android_v2.map.entity.DataVehicleJourneyHoursEntity;
import fr.ixsator.android_v2.map.entity.HoursEntity;
import fr.ixsator.android_v2.map.entity.ShapesEntity;
import fr.ixsator.android_v2.map.entity.TransitTrackingEntity;
import fr.ixsator.android_v2.map.entity.TripPointEntity;
import fr.ixsator.android_v2.map.entity.VehicleJourneyHoursEntity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Maps tracking, hours, shapes and trip point responses into entity objects; holds no state, so
 * one instance can be shared.
 */
public class TransitTrackingMapper {

	public TransitTrackingMapper() {
	}

	/**
	 * Transforme les réponses contenues dans la liste listTransitTracking en parcelable Entity (
	 * plus simple à manipuler ) . Méthode générique pour la carte à bus et le listing de vehicules.
	 * 
	 * @param listTransitTracking
	 *            : Liste de vehicute à transformer en parcelable
	 * @return retourne la liste des vehicules qui ont un LineResponse garce à une clé étrangère
	 *         imbriquée
	 */
	public ArrayList<TransitTrackingEntity> transformToParcelable(
			ArrayList<VehiclePositionResponse> listTransitTracking) {
		// A null input list gives null rather than an empty list, so callers must tell "no data"
		// apart from "no vehicles".
		ArrayList<TransitTrackingEntity> transitTrackingEntityList = new ArrayList<TransitTrackingEntity>();
		if (listTransitTracking != null) {
			// Transfomation en TransitTrackingEntity
			for (VehiclePositionResponse vehiclePosition : listTransitTracking) {

				StopPointResponse stopPoint = vehiclePosition.stopPoint;
				LineResponse line = vehiclePosition.line;
				VehicleJourneyResponse vehicleJourney = vehiclePosition.vehicleJourney;

				long stopPointId;
				String stopPointCode;
				long lineId;
				String lineCode;
				long linesSens;
				long number;
				long service;
				double lat;
				double lon;
				long delay;
				String recordedAtTime;
				long bearing;
				boolean vehicleAtStop;
				long vehicleJourneyId;
				String vehicleJourneyCode;

				// Positions missing a line, stop point or vehicle journey are dropped silently.
				if (line != null && stopPoint != null && vehicleJourney != null) {
					// --/ On récupère les champs dont on a besoin
					stopPointId = stopPoint.id;
					stopPointCode = stopPoint.code;
					lineId = line.id;
					lineCode = line.code;
					linesSens = line.sens;
					number = vehiclePosition.number;
					service = vehiclePosition.service;
					lat = vehiclePosition.lat;
					lon = vehiclePosition.lon;
					// --/ le retard transmis par le serveur est inversé
					delay = vehiclePosition.delay * -1L;
					recordedAtTime = vehiclePosition.recordedAtTime;
					bearing = vehiclePosition.bearing;
					vehicleAtStop = vehiclePosition.vehicleAtStop;
					vehicleJourneyId = vehicleJourney.id;
					vehicleJourneyCode = vehicleJourney.code;

					// --/ On crée l'objet entité
					TransitTrackingEntity transitTrackingEntity = new TransitTrackingEntity(stopPointId, stopPointCode, lineId, lineCode,
							linesSens, number, service, lat, lon, delay, recordedAtTime, bearing, vehicleAtStop, vehicleJourneyId, vehicleJourneyCode);

					// --/ On ajoute l'entité à la liste du resultat si son RecordedAtTime est <
					// au temps limite de marche du calcul
					if (checkRecordedAtTime(recordedAtTime)) {
						transitTrackingEntityList.add(transitTrackingEntity);
					}
				}
			}
		} else {
			transitTrackingEntityList = null;
		}
		return transitTrackingEntityList;
	}

	/**
	 * Permer de comparer le temps actuel au temps de la dernière mise à jour de la position du bus.
	 * 
	 * @param recordedAtTime
	 *            : la date de la dernière mise à jour au format (yyyy-MM-dd'T'HH:mm:ss, Locale.
	 *            FRANCE) provenant du serveur
	 * @return return une comparaison entre le temps actuel et la valeur en charge de determiner une
	 *         position vraisemblable ou fantome.
	 */
	private boolean checkRecordedAtTime(String recordedAtTime) {
		// A new SimpleDateFormat per call avoids sharing it, since that class is not thread safe.
		// The pattern has no zone, so the text is read in the device's default time zone.
		DateFormat iso8601DateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.FRANCE);
		Date dateNow = new Date();
		Date dateRecordedAtTime = null;
		boolean isRunningBus = false;

		try {
			// A malformed or null timestamp leaves dateRecordedAtTime null, which makes the
			// position count as not running.
			dateRecordedAtTime = recordedAtTime != null ? iso8601DateFormat.parse(recordedAtTime) : null;
		} catch (ParseException e) {
		}

		// --/ Si le temps courant - le temps de la dernière position enregistré par le bus dépasse
		// la limite configurée, on n'ajoute pas la position dans la liste de l'objet de retour.
		if (dateRecordedAtTime != null
				&& (dateNow.getTime() - dateRecordedAtTime.getTime()) < (G.app.context.getResources().getInteger(R.integer.maptracking_last_position_bus_time))) {
			isRunningBus = true;
		}

		return isRunningBus;
	}

	/**
	 * Copies each hour row into an entity; the journey destination is taken from the first vehicle
	 * journey only.
	 */
	public VehicleJourneyHoursEntity transformVehicleJourneyHoursToParcelable(VehicleJourneyHoursResponse vehicleJourneyHoursResponse) {
		HoursEntity hoursEntity;
		ArrayList<HoursEntity> listHoursEntity = new ArrayList<HoursEntity>();
		DataVehicleJourneyHoursEntity dataVehicleJourneyHoursEntity;
		VehicleJourneyHoursEntity vehicleJourneyHoursEntity;

		String aimedArrivalTime;
		String aimedDepartureTime;
		int lineId;
		int order;
		String predictedArrivalTime;
		String predictedDepartureTime;
		String realArrivalTime;
		String realDepartureTime;
		int restriction;
		int stopId;
		String theoricArrivalTime;
		String theoricDepartureTime;
		int vehicleJourneyId;

		// These null checks guard the loop; the code after it checks dataVehicleJourneyHours and
		// listVehicleJourneys again before reading them.
		if (vehicleJourneyHoursResponse != null && (vehicleJourneyHoursResponse.dataVehicleJourneyHours != null)
				&& (vehicleJourneyHoursResponse.dataVehicleJourneyHours.listHours != null)) {
			for (HoursResponse hours : vehicleJourneyHoursResponse.dataVehicleJourneyHours.listHours) {
				aimedArrivalTime = hours.aimedArrivalTime;
				aimedDepartureTime = hours.aimedDepartureTime;
				lineId = hours.lineId;
				order = hours.order;
				predictedArrivalTime = hours.predictedArrivalTime;
				predictedDepartureTime = hours.predictedDepartureTime;
				realArrivalTime = hours.realArrivalTime;
				realDepartureTime = hours.realDepartureTime;
				restriction = hours.restriction;
				stopId = hours.stopId;
				theoricArrivalTime = hours.theoricArrivalTime;
				theoricDepartureTime = hours.theoricDepartureTime;
				vehicleJourneyId = hours.vehicleJourneyId;

				hoursEntity = new HoursEntity(aimedArrivalTime, aimedDepartureTime, lineId, order, predictedArrivalTime, predictedDepartureTime,
						realArrivalTime, realDepartureTime, restriction, stopId, theoricArrivalTime, theoricDepartureTime, vehicleJourneyId);

				listHoursEntity.add(hoursEntity);
			}
		}

		if (vehicleJourneyHoursResponse.dataVehicleJourneyHours != null) {
			dataVehicleJourneyHoursEntity = new DataVehicleJourneyHoursEntity(vehicleJourneyHoursResponse.dataVehicleJourneyHours.IndexOfFirstVehicleJourney,
					vehicleJourneyHoursResponse.dataVehicleJourneyHours.totalVehicleJourneys, listHoursEntity);
		} else {
			dataVehicleJourneyHoursEntity = null;
		}

		vehicleJourneyHoursEntity = new VehicleJourneyHoursEntity(vehicleJourneyHoursResponse.message, vehicleJourneyHoursResponse.statusCode,
				dataVehicleJourneyHoursEntity,
				(vehicleJourneyHoursResponse.dataVehicleJourneyHours != null
						&& vehicleJourneyHoursResponse.dataVehicleJourneyHours.listVehicleJourneys != null
						&& vehicleJourneyHoursResponse.dataVehicleJourneyHours.listVehicleJourneys.size() > 0)
						? vehicleJourneyHoursResponse.dataVehicleJourneyHours.listVehicleJourneys.get(0).journeyDestination : null);

		return vehicleJourneyHoursEntity;
	}

	/**
	 * Converts every shape but returns only the first one, or null when the response is null or
	 * has no shapes.
	 */
	public ShapesEntity transformShapesToParcelable(ShapesResponse shapesResponse) {
		ArrayList<ShapesEntity> listShapesEntity = new ArrayList<ShapesEntity>();
		ShapesEntity shapesEntity = null;

		if (shapesResponse != null && shapesResponse.dataShapes != null) {

			// A response without the dataShapes list gives null.
			for (DataShapesResponse shapes : shapesResponse.dataShapes) {
				int lineDirection = shapes.lineDirection;
				int lineId = shapes.lineId;
				String shape = shapes.shape;
				listShapesEntity.add(new ShapesEntity(lineDirection, lineId, shape));
			}
			if (listShapesEntity.size() > 0) {
				shapesEntity = listShapesEntity.get(0);
			}
		}
		return shapesEntity;
	}

	/**
	 * Like transformToParcelable, returns null rather than an empty list when the response or its
	 * data list is null.
	 */
	public ArrayList<TripPointEntity> transformGetTripPointsToParcelable(GetTripPointsResponse tripPointsResponse) {
		ArrayList<TripPointEntity> listTripPointsEntity = new ArrayList<TripPointEntity>();

		String type;
		String categoryId;
		int id;
		double latitude;
		double longitude;
		String name;
		int pointType;
		String postalCode;
		String stops;

		String localityFareZone;
		int localityId;
		String localityInseeCode;
		double localityLatitude;
		double localityLongitude;
		String localityName;

		if (tripPointsResponse != null && tripPointsResponse.dataGetTripPointsResponse != null) {
			for (DataGetTripPointsResponse tripPoint : tripPointsResponse.dataGetTripPointsResponse) {
				type = tripPoint.type;
				categoryId = tripPoint.categoryId;
				id = tripPoint.id;
				latitude = tripPoint.latitude;
				longitude = tripPoint.longitude;
				name = tripPoint.name;
				pointType = tripPoint.pointType;
				postalCode = tripPoint.postalCode;
				stops = tripPoint.stops;

				// Every trip point must carry a locality object; its id comes from the point
				// itself, not from the locality.
				localityFareZone = tripPoint.locality.fareZone;
				localityId = tripPoint.localityId;
				localityInseeCode = tripPoint.locality.inseeCode;
				localityLatitude = tripPoint.locality.latitude;
				localityLongitude = tripPoint.locality.longitude;
				localityName = tripPoint.locality.name;

				listTripPointsEntity.add(new TripPointEntity(type, categoryId, id, latitude, longitude, name, pointType, postalCode, stops,
						localityFareZone, localityId, localityInseeCode, localityLatitude, localityLongitude, localityName));

			}
		} else {
			listTripPointsEntity = null;
		}

		return listTripPointsEntity;
	}
}
