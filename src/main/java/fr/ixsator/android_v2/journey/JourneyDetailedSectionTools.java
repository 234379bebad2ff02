/*
 * Turns the step rows of one journey section into step objects and appends them to a list the
 * caller owns. A row is merged into the previous list entry when both start at the same id; for
 * walking and cycling the row's relative direction must also be 8. The cursor is closed here once
 * read, and the last list entry is then appended a second time to stand for the arrival.
 */
package fr.ixsator.android_v2.journey;

import android.content.Context;
import android.database.Cursor;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.tool.DirectionsHelper;

import java.text.SimpleDateFormat;
import java.util.List;

public class JourneyDetailedSectionTools {

	private static final String TAG = JourneyDetailedSectionTools.class
			.getSimpleName();

	/**
	 * allSections may hold only oJourneyDetailedStep objects, since its last element is cast to
	 * that type. The section's transport mode must be non-null once the list has elements.
	 */
	public static void addStepsInList(Cursor cSteps,
			List<Object> allSections, Context context,
			oJourneyDetailedSection journeyDetailedSection) {

		String tag = TAG + ".addStepsInList";
		SimpleDateFormat sdfTime = new SimpleDateFormat(
				context.getString(R.string.datetimeall_format));
		SimpleDateFormat sdfDateTime = new SimpleDateFormat(
				context.getString(R.string.datetimeall_format));

		Logger.getLogger().d(tag, "addStepsInList: starting");

		String trMode = journeyDetailedSection.getTransportMode();
		// A null or empty cursor skips the loop, but the cursor is still closed below and the
		// arrival duplication still runs on whatever the list already held.
		if (cSteps != null && cSteps.getCount() > 0
				&& cSteps.moveToFirst()) {

			do {
				oJourneyDetailedStep objJourneyDetailedStep = G.app.getDB()
						.buildJourneyDetailedStepFromCursor(cSteps);
				Logger.getLogger().d(tag,
						"objJourneyDetailedStep: " + objJourneyDetailedStep.getStartType() + "/" + objJourneyDetailedStep.getStartId() + "/" + objJourneyDetailedStep.getStartName() + " => " + objJourneyDetailedStep.getEndType() + "/" + objJourneyDetailedStep.getEndId() + "/" + objJourneyDetailedStep.getEndName() + " " + DirectionsHelper.getRelativeDirection(context, objJourneyDetailedStep.getRelativeDirection()) + "/" + DirectionsHelper.getMagneticDirection(context, objJourneyDetailedStep.getMagneticDirection()) + " " + objJourneyDetailedStep.getDistance() + "/" + objJourneyDetailedStep.getDuration() );
				
				//
				// Check for possible same start
				//
				boolean bFind = false;
				if (!allSections.isEmpty()) {
					oJourneyDetailedStep oComparatorJourneyDetailedStep = (oJourneyDetailedStep) allSections.get(allSections.size() - 1);
					// Only the most recent entry is compared, so equal start ids with another step
					// between them stay separate. Because the list comes from the caller, the
					// first row can merge into an entry added before this call.
					if (oComparatorJourneyDetailedStep.getStartId() == objJourneyDetailedStep.getStartId()) {
						bFind = true;
					}
					else
					{
						bFind = false;
					}
					// For WALK and BICYCLE a start-id match is kept only when the new row's
					// relative direction is 8, and any other direction forces a new entry; other
					// modes merge on start id alone.
					if (trMode.equals("WALK") || trMode.equals("BICYCLE"))
					{
						if (bFind == true && objJourneyDetailedStep.getRelativeDirection() == 8) {
							bFind = true;
						}
						else
						{
							bFind = false;
						}
					}
					if (bFind == true)
					{
						Logger.getLogger().d(tag, "found same start step");
					}
				}
				
				if (bFind == false)
				{					
					// Add
					allSections.add(objJourneyDetailedStep);
					Logger.getLogger().d(tag, "Added as new");
				}
				else
				{				
					// Already exists => change the end of the same step
					oJourneyDetailedStep oModifiedJourneyDetailedStep = (oJourneyDetailedStep) allSections.get(allSections.size() - 1);
					// Start fields and direction stay those of the earlier step, end fields come
					// from the new row, and distance and duration are summed. Example: an entry of
					// 120/90 followed by a matching row of 80/60 becomes 200/150.
					oModifiedJourneyDetailedStep.setEndId(objJourneyDetailedStep.getEndId());
					oModifiedJourneyDetailedStep.setEndType(objJourneyDetailedStep.getEndType());
					oModifiedJourneyDetailedStep.setEndDate(objJourneyDetailedStep.getEndDate());
					oModifiedJourneyDetailedStep.setEndLatitude(objJourneyDetailedStep.getEndLatitude());
					oModifiedJourneyDetailedStep.setEndLongitude(objJourneyDetailedStep.getEndLongitude());
					oModifiedJourneyDetailedStep.setEndDateType(objJourneyDetailedStep.getEndDateType());
					oModifiedJourneyDetailedStep.setEndName(objJourneyDetailedStep.getEndName());
					oModifiedJourneyDetailedStep.setEndCityName(objJourneyDetailedStep.getEndCityName());
					oModifiedJourneyDetailedStep.setDistance(oModifiedJourneyDetailedStep.getDistance() + objJourneyDetailedStep.getDistance());
					oModifiedJourneyDetailedStep.setDuration(oModifiedJourneyDetailedStep.getDuration() + objJourneyDetailedStep.getDuration());

					Logger.getLogger().d(tag, "Updated " + (allSections.size() - 1) + ": " + oModifiedJourneyDetailedStep.getStartType() + "/" + oModifiedJourneyDetailedStep.getStartId() + "/" + oModifiedJourneyDetailedStep.getStartName() + " => " + oModifiedJourneyDetailedStep.getEndType() + "/" + oModifiedJourneyDetailedStep.getEndId() + "/" + oModifiedJourneyDetailedStep.getEndName() + " " + DirectionsHelper.getRelativeDirection(context, oModifiedJourneyDetailedStep.getRelativeDirection()) + "/" + DirectionsHelper.getMagneticDirection(context ,oModifiedJourneyDetailedStep.getMagneticDirection()) + " " + oModifiedJourneyDetailedStep.getDistance() + "/" + oModifiedJourneyDetailedStep.getDuration() );
				}
			} while (cSteps.moveToNext());

		}
		// The cursor is closed here, so callers must not use it after this call.
		if (cSteps != null) {
			cSteps.close();
		}

		//
		// Add the arrival step, reusing the last stored one
		//
		int listSize = allSections.size();
		// The same object reference is added again, so the last two entries are one object and a
		// change to either shows in both; with an empty list nothing is added.
		if (listSize >= 1) {
			oJourneyDetailedStep objJourneyDetailedStep = (oJourneyDetailedStep) allSections.get(listSize - 1);
			allSections.add(objJourneyDetailedStep);
		}
		Logger.getLogger().d(tag, "addStepsInList: done");
	}
}
