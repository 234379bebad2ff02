/*
 * Maps a numeric favorite type to an applet and back. createAppletFrom builds an IApplet from a
 * pinned favorite, reading the app database for journeys. getFavoriteIdFrom extracts from an
 * applet the id kept for that favorite type. Both switch on the same four codes, 1001, 1003, 8 and
 * 9, and return null or 0 for any other code.
 */
package fr.ixsator.android_v2.applet.data;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationApplet;
import fr.ixsator.android_v2.applet.data.bikestation.BikeStationSignature;
import fr.ixsator.android_v2.applet.data.journey.JourneyApplet;
import fr.ixsator.android_v2.applet.data.journey.JourneySignature;
import fr.ixsator.android_v2.applet.data.parking.ParkingApplet;
import fr.ixsator.android_v2.applet.data.parking.ParkingSignature;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.object.oFavoriteJourney;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

public class AppletTypeFactory 
{
	/**
	 * Renvoir l'applet correspondant au type de favoris.
	 * @param favoriteType
	 * @param pinedFavorite
	 * @return l'applet correspondant au type de favoris.
	 */
	public static IApplet createAppletFrom( int favoriteType, oPinedFavorite pinedFavorite)
	{	
		IApplet applet = null;
		// The database is fetched on every call, though only type 1001 queries it.
		SmartmovesDB db = G.app.getDB();

		switch (favoriteType) 
		{
		case 1001:
		{
			// The pinned favorite's trip point id serves as the favorite-journey key; a missing
			// record or journey leaves the result null.
			oFavoriteJourney favoriteJourney = db.getFavoriteJourney(pinedFavorite.getPinedFavoriteTrippointid());
			if (favoriteJourney != null) {
				oJourney journey = favoriteJourney.getJourney();
				if (journey != null ) {
					applet = new JourneyApplet(journey.getStartType(), journey.getStartId(), journey.getArrivalType(), journey.getArrivalId());
				}
			}
			break;
		}
		case 1003:
		{
			// A null pinned favorite yields a null applet here.
			if(pinedFavorite != null)
				applet = new PTTransitApplet(pinedFavorite.getPinedFavoriteTrippointid(), pinedFavorite.getPinedFavoriteLineid(), pinedFavorite.getPinedFavoriteSensid());

			break;
		}
		case 8:
		{
			applet = new BikeStationApplet(pinedFavorite.getPinedFavoriteTrippointid());
			break;
		}
		case 9:
		{
			applet = new ParkingApplet(pinedFavorite.getPinedFavoriteTrippointid());
			break;
		}
		default:
			break;
		}

		return applet;
	}

	/**
	 * Renvoir l'ID selon l'applet correspondant au type de favoris.
	 * @param favoriteType
	 * @param applet
	 * @return l'ID selon l'applet correspondant au type de favoris. 
	 */
	public static int getFavoriteIdFrom( int favoriteType, IApplet applet)
	{
		// 0 is returned for unknown types and for a journey that has no stored id.
		int favoriteId = 0;
		SmartmovesDB sqLiteHelper = G.app.getDB();

		switch (favoriteType) {
		case 1001: 
		{
			// The cast assumes the applet matches favoriteType; a mismatched pair throws
			// ClassCastException.
			JourneyApplet journeyApplet = (JourneyApplet) applet;
			JourneySignature journeySignature =  journeyApplet.getSignature();

			int idFound = sqLiteHelper.getJourneyIdIfExists(journeySignature.getDepartureId(), journeySignature.getDepartureType(), journeySignature.getArrivalId(), journeySignature.getArrivalType());
			// Integer.MIN_VALUE is the not-found result of getJourneyIdIfExists, so a journey with
			// no stored row yields 0.
			if(idFound != Integer.MIN_VALUE)
			{
				favoriteId = idFound;
			}
			break;
		}
		case 1003:
		{
			PTTransitApplet ptTransitApplet = (PTTransitApplet) applet;
			PTTransitSignature ptTransitSignature = ptTransitApplet.getSignature();
			// Only the stop id is returned; the line and the other signature fields are not part
			// of the result.
			favoriteId = ptTransitSignature.getStopId();
			break;
		}
		case 8:
		{
			BikeStationApplet bikeStationApplet = (BikeStationApplet) applet;
			BikeStationSignature bikeStationSignature = bikeStationApplet.getSignature();
			favoriteId = bikeStationSignature.getBikeStationId();
			break;
		}
		case 9:
		{
			ParkingApplet parkingApplet = (ParkingApplet) applet;
			ParkingSignature parkingSignature = parkingApplet.getSignature();
			favoriteId = parkingSignature.getParkingId();
			break;
		}
		default:
			break;
		}

		return favoriteId;
	}
}
