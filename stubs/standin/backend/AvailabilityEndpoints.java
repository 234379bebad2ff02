// Stand-in for the transport operator's availability web services: free bikes and places of the bike stations, free places of the parkings (url_bikestation_availability, url_parking_availability).
package standin.backend;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Disponibilites des lieux publics du reseau : stations velo (categorie 4), parkings (2) et parcs
 * relais (3), lues par svc/ServiceBikeStationAvailibility et svc/ServiceParkingAvailibility
 * (json/parser/AvailabilityHelper). Les nombres changent toutes les 5 minutes, et les parkings
 * se remplissent en journee.
 */
public class AvailabilityEndpoints implements Endpoints {

	static final String PATH_BIKESTATIONS = "/api/availability/GetBikeStationAvailabilities/json";
	static final String PATH_PARKINGS = "/api/availability/GetParkingAvailabilities/json";

	/** res/values/config_map.xml : category_place_parking, _parkandride, _bikestation. */
	static final int CATEGORY_PARKING = 2;
	static final int CATEGORY_PARK_AND_RIDE = 3;
	static final int CATEGORY_BIKESTATION = 4;

	private SQLiteDatabase network;

	@Override
	public void register(HttpServer server, SQLiteDatabase network) {
		this.network = network;
		server.createContext(PATH_BIKESTATIONS, exchange -> answer(exchange, true));
		server.createContext(PATH_PARKINGS, exchange -> answer(exchange, false));
	}

	private void answer(HttpExchange exchange, boolean bikes) throws IOException {
		try {
			Calendar now = Calendar.getInstance();
			String json = bikes ? bikeStations(now) : parkings(now);
			Endpoints.replyData(exchange, json);
		} finally {
			exchange.close();
		}
	}

	/** Un pas de 5 minutes dans la journee : les disponibilites changent a chaque pas. */
	private static int slot(Calendar now) {
		return (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) / 5;
	}

	/** Les places d'une station velo. */
	static int bikeCapacity(int placeId) {
		return 10 + (placeId % 3) * 5;
	}

	/** Les velos libres d'une station a cette heure (le calculateur d'itineraires les lit aussi). */
	static int freeBikes(int placeId, Calendar at) {
		return (placeId * 7 + slot(at)) % (bikeCapacity(placeId) + 1);
	}

	private static String recordedAt(Calendar now) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now.getTime());
	}

	String bikeStations(Calendar now) {
		StringBuilder data = new StringBuilder("[");
		Cursor c = network.rawQuery("SELECT p.LP_ID FROM LIEUPUBLIC p INNER JOIN LIEUPUBLIC_CATEGORIE k ON k.LP_ID = p.LP_ID"
				+ " WHERE k.CATIDENTIFIANT = ? ORDER BY p.LP_ID", new String[] { String.valueOf(CATEGORY_BIKESTATION) });
		try {
			while (c.moveToNext()) {
				int placeId = c.getInt(0);
				int capacity = bikeCapacity(placeId);
				int freeBikes = freeBikes(placeId, now);
				if (data.length() > 1) {
					data.append(',');
				}
				data.append("{\"Id\":").append(placeId)
						.append(",\"BikeStationStatus\":\"OPEN\"")
						.append(",\"FreeBikes\":").append(freeBikes)
						.append(",\"FreePlaces\":").append(capacity - freeBikes)
						.append(",\"RecordedAtTimeString\":\"").append(recordedAt(now)).append('"')
						.append(",\"PlaceId\":").append(placeId).append('}');
			}
		} finally {
			c.close();
		}
		return data.append(']').toString();
	}

	String parkings(Calendar now) {
		int hour = now.get(Calendar.HOUR_OF_DAY);
		// Part des places prises : plus haute en journee
		int load = hour >= 8 && hour < 19 ? 70 : 25;
		StringBuilder data = new StringBuilder("[");
		Cursor c = network.rawQuery("SELECT p.LP_ID, p.LP_IMPORT_ID, k.CATIDENTIFIANT FROM LIEUPUBLIC p INNER JOIN LIEUPUBLIC_CATEGORIE k ON k.LP_ID = p.LP_ID"
				+ " WHERE k.CATIDENTIFIANT IN (?, ?) ORDER BY p.LP_ID",
				new String[] { String.valueOf(CATEGORY_PARKING), String.valueOf(CATEGORY_PARK_AND_RIDE) });
		try {
			while (c.moveToNext()) {
				int placeId = c.getInt(0);
				int capacity = c.getInt(2) == CATEGORY_PARK_AND_RIDE ? 300 : 120 + (placeId % 4) * 40;
				int percentTaken = Math.min(100, load + (placeId * 13 + slot(now)) % 25);
				int freePlaces = capacity - capacity * percentTaken / 100;
				if (data.length() > 1) {
					data.append(',');
				}
				data.append("{\"Id\":").append(placeId)
						.append(",\"ParkingStatus\":\"OPEN\"")
						.append(",\"FreePlaces\":").append(freePlaces)
						.append(",\"CarCapacity\":").append(capacity)
						.append(",\"BikeCapacity\":").append(capacity / 20)
						.append(",\"MotorbikeCapacity\":").append(capacity / 10)
						.append(",\"ParkingRef\":").append(c.getInt(1))
						.append(",\"PlaceId\":").append(placeId)
						.append(",\"RecordedAtTimeString\":\"").append(recordedAt(now)).append("\"}");
			}
		} finally {
			c.close();
		}
		return data.append(']').toString();
	}
}
