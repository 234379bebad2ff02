/*
 * Feeds AvailabilityHelper.parseJsonParkingResponse some handmade parking answers. An error answer
 * and an empty answer must give an empty list. Only entries whose number of free places is known
 * are kept, and their fields, including the recorded time, must be read out.
 */
package fr.ixsator.android_v2.json.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fr.ixsator.android_v2.object.oParkingAvailability;

@RunWith(RobolectricTestRunner.class)
public class AvailabilityHelperTest {

	@Test
	public void parkingAnswersKeepOnlyKnownFreePlaces() {
		// an error status without Data, and an empty Data, give no parking
		assertTrue(AvailabilityHelper.parseJsonParkingResponse("{\"StatusCode\":500,\"Message\":\"Erreur\"}").isEmpty());
		assertTrue(AvailabilityHelper.parseJsonParkingResponse("{\"StatusCode\":200,\"Data\":[]}").isEmpty());

		// The second entry has no free places value and a NO_DATA status, so only the first entry
		// should come back.
		List<oParkingAvailability> parkings = AvailabilityHelper.parseJsonParkingResponse("{\"StatusCode\":200,\"Data\":["
				+ "{\"Id\":1,\"ParkingStatus\":\"OPEN\",\"FreePlaces\":12,\"CarCapacity\":40,\"PlaceId\":7,\"RecordedAtTime\":\"/Date(1400000000000+0200)/\"},"
				+ "{\"Id\":2,\"ParkingStatus\":\"NO_DATA\",\"FreePlaces\":null}]}");
		assertEquals(1, parkings.size());
		assertEquals(12, parkings.get(0).getFreePlaces());
		// PlaceId, not the entry's Id, is what the parking is identified by here.
		assertEquals(7, parkings.get(0).getPlaceId());
		// the JSON date keeps its milliseconds, shown in the app's date and time format
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(1400000000000L)), parkings.get(0).getRecordedTime());
	}
}
