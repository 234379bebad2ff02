package fr.ixsator.android_v2.tool;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oPlace;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.object.oRecordedTime;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.object.oTracking;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.svc.ServiceMain;
import fr.ixsator.android_v2.tracking.JourneyTracking;
import fr.ixsator.android_v2.tracking.TrackingAlertDialogActivity;
import fr.ixsator.android_v2.tracking.manager.GPSInformationBuilder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Holds the proximity tracking routine. It matches the user's last GPS fix against the steps of a
 * detailed journey, then drives notifications, speech messages, alert popups and the end of
 * tracking.
 */
public class Tools
{
    public static final String TAG = Tools.class.getSimpleName();

    /**
     * Runs one tracking pass for the given detailed journey. It finds the stop, place or street
     * end point nearest to the user, then checks how early or late the user is against that
     * point's scheduled time. It may notify, speak, open an alert dialog, or mark the tracking as
     * ended. Every outcome after the distance search returns early, so at most one kind of
     * user-facing message is produced per call.
     */
    public static void proximityTracking(int journeyDetailedId)
    {
        // Nothing can run without a context and resources, because every threshold and message
        // comes from resources.
        if(G.app.context == null || G.app.context.getResources() == null)
        {
            return;
        }

        Logger.getLogger().d("TimerTracking", "proximityTracking 3");
        Date now = new Date();
        long timeStart = System.currentTimeMillis();
        // The detailed journey is read up front, and its journey id is used later to find the
        // tracking record.
        oJourneyDetailed journeyDetailed = (oJourneyDetailed) G.app.getDB().getJourneyDetailed(journeyDetailedId);
        ArrayList<Integer> sectionIds = new ArrayList<Integer>();
        int bestDistance = Integer.MAX_VALUE;
        int bestId = 0;
        int bestType = 0;
        Date bestDate = null;
        int bestSectionId = 0;
        int bestSectionIndex = 0;
        int bestStepId = 0;
        String bestSectionTransportMode= "";
        int lastId = 0;
        // These lists get one entry per step that has a following step in the same section. Each
        // entry holds the point nearest the previous position, or MAX_VALUE and 0 when neither
        // branch matched.
        List<Integer> bestPreviousDistances = new ArrayList<Integer>();
        List<Integer> bestPreviousIds = new ArrayList<Integer>();
        List<Integer> bestPreviousTypes = new ArrayList<Integer>();
        oPosition userPosition = G.app.getLastPosition();
        // For personnal car journey
        boolean isPersonnalCar = false;
        final TextToSpeechManager ttsManager = TextToSpeechManager.getInstance();

        oRecordedTime oRT;
        // The recorded time lookup is guarded for a NullPointerException. If it throws, the pass
        // ends before anything is read or sent.
        try
        {
            oRT = (oRecordedTime) G.app.getDB().getRecordedTime();
        }
        catch(NullPointerException ex)
        {
            return;
        }
        List<oPosition> userPreviousPositions = new ArrayList<oPosition>();
        if(oRT != null)
        {
            int numberOfPreviousPoints = G.app.context.getResources().getInteger(R.integer.tracking_proximity_previous_positions);
            // One position more than configured is fetched because the first row is the current
            // fix, which is dropped just below.
            userPreviousPositions.addAll(G.app.getDB().getLastPositions(String.valueOf(numberOfPreviousPoints+1)));
            // Remove user's current position.
            if(userPreviousPositions.size() > 0)
            {
                userPreviousPositions.remove(0);
            }
        }

        final Context context = G.app.context;
        boolean isUserTooFar = false;
        int bestDistanceTooFar = Integer.MAX_VALUE;
        Date bestDateTooFar = null;

        Location userLocation = new Location("");
        List<Location> userPreviousLocations = new ArrayList<Location>();

        if(userPosition != null)
        {
            userLocation.setLatitude(userPosition.getLatitude());
            userLocation.setLongitude(userPosition.getLongitude());
        }

        for (oPosition userPreviousPosition : userPreviousPositions)
        {
            Location userPreviousLocation = new Location("");
            userPreviousLocation.setLatitude(userPreviousPosition.getLatitude());
            userPreviousLocation.setLongitude(userPreviousPosition.getLongitude());
            userPreviousLocations.add(userPreviousLocation);
        }

        oJourneyDetailedStep nextStep;

        // The distance search runs only when a previous position exists. It is the first entry
        // left after the current fix was removed above, and it feeds the bestPrevious* lists.
        // Without a previous position, every best value keeps its default and the user is treated
        // as too far.
        if(userPreviousLocations.size() > 0)
        {
            Location userPreviousLocation = userPreviousLocations.get(0);

            // A previous position without a current one ends the pass early, since every distance
            // is measured from the current fix.
            if(userPosition == null)
            {
                long timeResult = System.currentTimeMillis() - timeStart;
                Logger.getLogger().d(TAG, "TrackingGps 1 TIME : " + timeResult + " ms");
                return;
            }
            Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
            if (cSections != null && cSections.getCount()>0 && cSections.moveToFirst())
            {
                GPSInformationBuilder gpsInformation = GPSInformationBuilder.getInstance();
                do
                {
                    oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
                    sectionIds.add(oSection.getId());
                    // Loop on the steps of the section
                    Cursor cSteps = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSection(oSection.getId());
                    if (cSteps != null && cSteps.getCount()>0 && cSteps.moveToFirst())
                    {
                        do
                        {
                            int bestPreviousDistance = Integer.MAX_VALUE;
                            int bestPreviousId = 0;
                            int bestPreviousType = 0;
                            oJourneyDetailedStep step = G.app.getDB().buildJourneyDetailedStepFromCursor(cSteps);
                            nextStep = gpsInformation.getNextStep(step, G.app.getDB());
                            // Only steps with a following step in the same section are scored,
                            // because the three-point test needs the next step's end. The last
                            // step of each section is skipped.
                            if (nextStep != null && nextStep.getJourneyDetailedSectionId() == step.getJourneyDetailedSectionId())
                            {
                                Location oLocation1 = new Location("");
                                oLocation1.setLatitude(Double.parseDouble(step.getStartLatitude()));
                                oLocation1.setLongitude(Double.parseDouble(step.getStartLongitude()));
                                Location oLocation2 = new Location("");
                                oLocation2.setLatitude(Double.parseDouble(step.getEndLatitude()));
                                oLocation2.setLongitude(Double.parseDouble(step.getEndLongitude()));
                                Location oLocation3 = new Location("");
                                oLocation3.setLatitude(Double.parseDouble(nextStep.getEndLatitude()));
                                oLocation3.setLongitude(Double.parseDouble(nextStep.getEndLongitude()));

                                int distancePositionTo1 = (int) oLocation1.distanceTo(userLocation);
                                int distancePositionTo2 = (int) oLocation2.distanceTo(userLocation);
                                int distancePositionTo3 = (int) oLocation3.distanceTo(userLocation);
                                int distance1To2 = step.getDistance();
                                int distance2To3 = nextStep.getDistance();
                                // The "too far" fallback keeps the nearest of all three points
                                // whether or not the user lies inside a step. It only supplies a
                                // date when no in-span candidate is found, so that a delay can
                                // still be computed.
                                if(bestDistanceTooFar > distancePositionTo1)
                                {
                                    bestDistanceTooFar = distancePositionTo1;
                                    bestDateTooFar = step.getStartDateAsDate();
                                }
                                if(bestDistanceTooFar > distancePositionTo2)
                                {
                                    bestDistanceTooFar = distancePositionTo2;
                                    bestDateTooFar = step.getEndDateAsDate();
                                }
                                if(bestDistanceTooFar > distancePositionTo3)
                                {
                                    bestDistanceTooFar = distancePositionTo3;
                                    bestDateTooFar = nextStep.getEndDateAsDate();
                                }

                                // A step is a candidate only when the user lies inside its span:
                                // both end points must be closer to the user than the step's own
                                // length. For example, a 300 m step whose ends are 120 m and 200 m
                                // away qualifies; if one end were 350 m away, the user is assumed
                                // to be past the step. If not, the pair formed by the end of this
                                // step and the end of the next step is tried instead, so at most
                                // one of the two branches updates the candidates.
                                if(distancePositionTo1 < distance1To2 && distancePositionTo2 < distance1To2)
                                {
                                    int distance = (int) oLocation1.distanceTo(userLocation);
                                    int secondDistance = (int) oLocation1.distanceTo(userPreviousLocation);
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = step.getStartId();
                                        bestType = step.getStartType();
                                        bestDate = step.getStartDateAsDate();
                                        bestSectionId = oSection.getId();
                                        // The cursor position of the section is kept along with
                                        // its id. The recalculation code compares it with the
                                        // section count to find the last section and the one that
                                        // follows.
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = step.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = step.getStartId();
                                        bestPreviousType = step.getStartType();
                                    }
                                    distance = (int) oLocation2.distanceTo(userLocation);
                                    secondDistance = (int) oLocation2.distanceTo(userPreviousLocation);
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = step.getEndId();
                                        bestType = step.getEndType();
                                        bestDate = step.getEndDateAsDate();
                                        bestSectionId = oSection.getId();
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = step.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = step.getEndId();
                                        bestPreviousType = step.getEndType();
                                    }
                                }
                                else if(distancePositionTo2 < distance2To3 && distancePositionTo3 < distance2To3)
                                {
                                    // In this branch the end of the current step is recorded under
                                    // the next step's start id, type and date. This treats it as
                                    // the same point seen from the following step, and bestStepId
                                    // then points at the next step.
                                    int distance = (int) oLocation2.distanceTo(userLocation);
                                    int secondDistance = (int) oLocation2.distanceTo(userPreviousLocation);
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = nextStep.getStartId();
                                        bestType = nextStep.getStartType();
                                        bestDate = nextStep.getStartDateAsDate();
                                        bestSectionId = oSection.getId();
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = nextStep.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = nextStep.getStartId();
                                        bestPreviousType = nextStep.getStartType();
                                    }
                                    distance = (int) oLocation3.distanceTo(userLocation);
                                    secondDistance = (int) oLocation3.distanceTo(userPreviousLocation);
                                    if(distance < bestDistance)
                                    {
                                        bestDistance = distance;
                                        bestId = nextStep.getEndId();
                                        bestType = nextStep.getEndType();
                                        bestDate = nextStep.getEndDateAsDate();
                                        bestSectionId = oSection.getId();
                                        bestSectionIndex = cSections.getPosition();
                                        bestStepId = nextStep.getId();
                                        bestSectionTransportMode = oSection.getTransportMode();
                                    }
                                    if(secondDistance < bestPreviousDistance)
                                    {
                                        bestPreviousDistance = secondDistance;
                                        bestPreviousId = nextStep.getEndId();
                                        bestPreviousType = nextStep.getEndType();
                                    }
                                }

                                // The combined condition is true only for PRIVATE_VEHICLE
                                // sections. Once any such section has a step that gets this far,
                                // the flag stays set for the whole call and is passed to every
                                // notification save.
                                if((oSection.getTransportMode().compareTo("WALK") == 0 || oSection.getTransportMode().compareTo("BICYCLE") == 0 || oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0) && (oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0))
                                {
                                    isPersonnalCar = true;
                                }

                                // After the loops, lastId holds the end id of the last step that
                                // had a following step in the same section. The end-of-journey
                                // check below compares it with bestId.
                                lastId = nextStep.getEndId();
                                bestPreviousDistances.add(bestPreviousDistance);
                                bestPreviousIds.add(bestPreviousId);
                                bestPreviousTypes.add(bestPreviousType);
                            }
                        }
                        while (cSteps.moveToNext());
                    }
                    cSteps.close();
                }
                while (cSections.moveToNext());
            }
            cSections.close();
        }
        // No in-span point was found, or the chosen point has no date. The user is treated as off
        // the trip. The date falls back to the nearest point seen anywhere, or to now, so the
        // delay checks below still get a date. With the fallback to now, the delay becomes 0.
        if(bestId == 0 || bestDate == null)
        {
            isUserTooFar = true;
            if(bestDate == null)
            {
                if(bestDateTooFar == null)
                {
                    bestDate = now;
                }
                else
                {
                    bestDate = bestDateTooFar;
                }
            }
        }
        Logger.getLogger().d(TAG, "TrackingGps bestId lastId : "+bestId+" "+lastId);
        //get distance constants from xml
        final int tracking_proximity_high_distance = context.getResources().getInteger(R.integer.tracking_proximity_high_distance);
        final int tracking_proximity_near_distance = context.getResources().getInteger(R.integer.tracking_proximity_near_distance);
        boolean messageToDisplayed = true;
        oJourneyDetailedSection currentsection = (oJourneyDetailedSection)G.app.getDB().getJourneyDetailedSection(bestSectionId);

        oJourneyDetailedStep currentStep = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(bestStepId);

        // It stays 0 when no step was matched; the minimum user distance below then applies on its
        // own.
        int maxDistanceToTrack = 0;

        if (currentStep != null)
        {
            int distanceOfCurrentStep = currentStep.getDistance();

            // For public transport, the neighbouring step is found by matching step start and end
            // ids within the section, not by step id. Only an unambiguous match counts: exactly
            // one following step, or failing that exactly one preceding step. Otherwise only the
            // current step's own length is used.
            if((isPublicTransport(currentsection)) && (currentStep != null))
            {
                int endIdcurrentStep = currentStep.getEndId();
                int[] tabOfAfterStep = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSectionAndStartId(bestSectionId, endIdcurrentStep);
                if (tabOfAfterStep.length == 1)
                {
                    oJourneyDetailedStep nextStepPublic = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(tabOfAfterStep[0]);
                    int distanceOfNextStep = nextStepPublic.getDistance();
                    maxDistanceToTrack = distanceOfCurrentStep + distanceOfNextStep;//current step plus the next one
                }
                else if (tabOfAfterStep.length == 0)
                {
                    int[] tabOfBeforeStep = G.app.getDB().getJourneysDetailedStepByJourneyDetailedSectionAndEndId(bestSectionId, bestStepId);
                    if (tabOfBeforeStep.length == 1)
                    {
                        oJourneyDetailedStep beforeStepPublic = (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(tabOfBeforeStep[0]);
                        int distanceOfBeforeStep = beforeStepPublic.getDistance();
                        maxDistanceToTrack = distanceOfCurrentStep + distanceOfBeforeStep;
                    }
                    else
                    {
                        maxDistanceToTrack = distanceOfCurrentStep;
                    }
                }
                else
                {
                    maxDistanceToTrack = distanceOfCurrentStep;
                }
            }
            else
            {
                // Outside public transport, neighbouring steps are taken as the ones with adjacent
                // ids. This relies on steps being stored with consecutive ids. If the next id does
                // not exist, the previous one is used.
                nextStep = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(bestStepId+1);
                if (nextStep != null)
                {
                    int distanceOfNextStep = nextStep.getDistance();
                    maxDistanceToTrack = distanceOfCurrentStep + distanceOfNextStep;//current step plus the next one
                }
                else
                {
                    oJourneyDetailedStep stepBefore = (oJourneyDetailedStep)G.app.getDB().getJourneyDetailedStep(bestStepId - 1);
                    if (stepBefore != null)
                    {
                        int distanceOfBeforeStep = stepBefore.getDistance();
                        maxDistanceToTrack = distanceOfCurrentStep + distanceOfBeforeStep;
                    }
                    else
                    {
                        maxDistanceToTrack = distanceOfCurrentStep;
                    }
                }
            }
        }

        if(maxDistanceToTrack < context.getResources().getInteger(R.integer.tracking_minimum_user_distance))
        {
            maxDistanceToTrack =  context.getResources().getInteger(R.integer.tracking_minimum_user_distance);
        }

        // Even with a candidate, the user counts as too far when the nearest point is at or beyond
        // the tracked length. That length is the current step plus one neighbour, and never less
        // than the configured minimum. For example, steps of 150 m and 200 m give 350 m; a minimum
        // of 500 m raises it to 500 m.
        if(bestDistance >= maxDistanceToTrack)
        {
            isUserTooFar = true;
        }

        String sTitle = context.getResources().getString(R.string.journeydetailed_activity_tracking);
        String sObjectName = "";
        String sObjectTypeAndName = "";

        switch (bestType)
        {
            case 1:
                oStop stop = (oStop) G.app.getDB().getStop(bestId);
                if(stop != null)
                {
                    sObjectName = stop.getLogicalName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_stop)+" : "+sObjectName;
                break;
            case 2:
                oPlace place = (oPlace) G.app.getDB().getPlace(bestId);
                if(place != null)
                {
                    sObjectName = place.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_place)+" : "+sObjectName;
                break;
            case 3:
            case 7:
                oStreet street = (oStreet) G.app.getDB().getStreet(bestId);
                if(street != null)
                {
                    sObjectName = street.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_street)+" : "+sObjectName;
                break;
            case 6:
                oStop stopByLogical = (oStop) G.app.getDB().getStopByLogical(bestId);
                if(stopByLogical != null)
                {
                    sObjectName = stopByLogical.getLogicalName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_stop)+" : "+sObjectName;
                break;
            case 8:
                oPlace bikestation = (oPlace) G.app.getDB().getPlace(bestId);
                if(bikestation != null)
                {
                    sObjectName = bikestation.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_bikestation)+" : "+sObjectName;
                break;
            case 9:
                oPlace parking = (oPlace) G.app.getDB().getPlace(bestId);
                if(parking != null)
                {
                    sObjectName = parking.getName();
                }
                sObjectTypeAndName = context.getResources().getString(R.string.tracking_proximity_parking)+" : "+sObjectName;
                break;
            default:
                break;
        }

        // Everything below needs a tracking record for the journey; without one, the pass only
        // computed values.
        oTracking tracking = (oTracking) G.app.getDB().getTrackingByJourneyId(journeyDetailed.getJourneyId());
        if(tracking != null)
        {
            // Send guidance messages for the project-specific GPS tracking
            if(context.getResources().getBoolean(R.bool.specific_project_tracking_with_gps))
            {
                Logger.getLogger().d("TimerTracking", "proximityTracking 4");
                nextStep = null;
                final GPSInformationBuilder gpsInformation = GPSInformationBuilder.getInstance();
                String message = "";
                String messageToSpeech = "";
                int distanceToNextStep = 0;

                // Turn-by-turn guidance is only built for a user on the trip whose matched section
                // is a private vehicle one.
                if(!isUserTooFar)
                {
                    Logger.getLogger().d("tools", "Track gps information stepId " + bestStepId + " objectName " + sObjectTypeAndName);

                    if (bestSectionTransportMode.equals("PRIVATE_VEHICLE"))
                    {
                        oJourneyDetailedStep currentStep1 = (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(bestStepId);
                        int directionValue = currentStep1.getRelativeDirection();

                        List<Integer> stepList = new ArrayList<Integer>();
                        stepList.add(bestStepId);
                        // The list starts with the current step and is extended from it. With more
                        // than one entry, the distance announced is the sum of the extra steps
                        // plus the straight line to the current step's end. For example, 400 m of
                        // later steps plus 120 m to the end gives 520 m.
                        stepList = gpsInformation.createListOfStep(stepList, currentStep1);
                        if (stepList.size() == 1)
                        {
                            nextStep = gpsInformation.getNextStep(currentStep1, G.app.getDB());
                            if (nextStep != null)
                            {
                                directionValue = nextStep.getRelativeDirection();
                                String direction = gpsInformation.chooseDirection(directionValue, context);
                                distanceToNextStep = (int) distanceBetween(userPosition.getLatitude(), userPosition.getLongitude(), Double.parseDouble(currentStep1.getEndLatitude()), Double.parseDouble(currentStep1.getEndLongitude()));
                                message = gpsInformation.buildMessage(currentStep1, nextStep, direction, distanceToNextStep);
                                messageToSpeech = gpsInformation.buildMessageToSpeech(currentStep1, nextStep, directionValue, distanceToNextStep);
                            }
                        }
                        else if (stepList.size() > 1)
                        {
                            List<oJourneyDetailedStep> stepListObj = new ArrayList<oJourneyDetailedStep>();
                            List<Integer> stepListWithoutFirst = new ArrayList<Integer>(stepList);
                            stepListWithoutFirst.remove(0);
                            int distanceToNextStep1 = gpsInformation.calculSommeDistance(stepListWithoutFirst, G.app.getDB());
                            Logger.getLogger().d("Tools", "Track gps information distanceToNextStep 1 "+distanceToNextStep1);
                            int distanceBetween = (int) distanceBetween(userPosition.getLatitude(), userPosition.getLongitude(), Double.parseDouble(currentStep1.getEndLatitude()), Double.parseDouble(currentStep1.getEndLongitude()));
                            Logger.getLogger().d("Tools", "Track gps information distanceToNextStep 2 "+distanceBetween);
                            Logger.getLogger().d("TimerTracking", "Gps 2 lat/lon "+userPosition.getLatitude()+" / "+userPosition.getLongitude()+" distance " + distanceToNextStep1+" + "+distanceBetween);
                            distanceToNextStep = distanceToNextStep1 + distanceBetween;
                            // The manoeuvre announced is the one after the last grouped step, not
                            // the one after the current step.
                            int nextStepId = stepList.get(stepList.size() - 1);
                            nextStep = gpsInformation.getNextStep((oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(nextStepId), G.app.getDB());
                            if (nextStep != null)
                            {
                                directionValue = nextStep.getRelativeDirection();
                                String direction = gpsInformation.chooseDirection(directionValue, context);
                                message = gpsInformation.buildMessage(currentStep1, nextStep, direction, distanceToNextStep);
                                messageToSpeech = gpsInformation.buildMessageToSpeech(currentStep1, nextStep, directionValue, distanceToNextStep);
                            }
                        }
                        if (nextStep != null)
                        {
                            Logger.getLogger().d("Tools", "Track gps information distanceToNextStep final " + distanceToNextStep);
                            Logger.getLogger().d("Tools", "Track gps information user " + userPosition.getLatitude() + " " + userPosition.getLongitude());
                            Logger.getLogger().d("Tools", "Track gps information currentStep Start " + currentStep1.getStartId() + " " + currentStep1.getStartName() + " " + currentStep1.getStartLatitude() + " " + currentStep1.getStartLongitude());
                            Logger.getLogger().d("Tools", "Track gps information currentStep End " + currentStep1.getEndId() + " " + currentStep1.getEndName() + " " + currentStep1.getEndLatitude() + " " + currentStep1.getEndLongitude());
                            Logger.getLogger().d("Tools", "Track gps information nextStep " + nextStep.getStartId() + " " + nextStep.getStartName() + " " + nextStep.getStartLatitude() + " " + nextStep.getStartLongitude());
                            Logger.getLogger().d("Tools", "Track gps information messageToSpeech " + messageToSpeech);
                            Logger.getLogger().d("TimerTracking", "proximityTracking 4");
                            gpsInformation.sendMessageToMapActivity(distanceToNextStep, message, G.app.context, bestStepId, directionValue, bestId);
                            // Save tracking notification in database
                            if (nextStep != null && !isTrackingAlreadyNotified(tracking.getId(), nextStep.getStartName(), "SpeechDirection"))
                            {
                                saveTrackingNotification(tracking.getId(), nextStep.getStartName(), messageToSpeech, 0, "SpeechDirection", isPersonnalCar, ttsManager);
                            }
                        }
                    }
                }
            }

            if (bestDate != null)
            {
                // The delay is in whole seconds: the scheduled time of the chosen point minus now.
                // A positive value means the user is early and a negative one means late. For
                // example, a point due at 10:05:00 checked at 10:07:30 gives -150.
                long delay = (bestDate.getTime() - now.getTime())/1000;
                long delayAbs = Math.abs(delay);
                String sDelay = "";
                // Delays of more than one day in either direction skip all messages and alerts for
                // this pass.
                if(delayAbs <= 24*60*60)//MAX 1 day delay
                {
                    HashMap<String, String> valuesMap = new HashMap<String, String>();
                    // The unit is chosen from the size of the delay. Under 60 s it is shown in
                    // seconds; under an hour it is shown in whole minutes, so 150 s shows as "2"
                    // minutes; otherwise it is shown in whole hours. A value of 0 or 1 takes the
                    // singular unit.
                    if(delayAbs < 60)
                    {
                        valuesMap.put("time", Long.toString(delayAbs));
                        if(delayAbs <= 1)
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.second));
                        }
                        else
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.seconds));
                        }
                    }
                    else if(delayAbs < 60*60)
                    {
                        long delayMinute = delayAbs/60;
                        valuesMap.put("time", Long.toString(delayMinute));
                        if(delayMinute <= 1)
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.minute));
                        }
                        else
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.minutes));
                        }
                    }
                    else
                    {
                        long delayHour = delayAbs/(60*60);
                        valuesMap.put("time", Long.toString(delayHour));
                        if(delayHour <= 1)
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.hour));
                        }
                        else
                        {
                            valuesMap.put("timetype", context.getResources().getString(R.string.hours));
                        }
                    }

                    // The advance template is used when the user is early and the delay template
                    // when late. With a delay of exactly 0, sDelay stays empty.
                    if(delay > 0)
                    {
                        StrSubstitutor sub = new StrSubstitutor(valuesMap);
                        String sInSeconds =  context.getResources().getString(R.string.tracking_proximity_advance);
                        sDelay = sub.replace(sInSeconds);
                    }
                    else if(delay < 0)
                    {
                        StrSubstitutor sub = new StrSubstitutor(valuesMap);
                        String sInSeconds =  context.getResources().getString(R.string.tracking_proximity_delay);
                        sDelay = sub.replace(sInSeconds);
                    }

                    boolean littleProblemFound = false;
                    boolean bigProblemFound = false;
                    int problemType = 1;
                    String problemDescription = "";
                    String problemDescriptionTicker = "";
                    int numberOfSections = 0;
                    // Check if the user is too far from the trip.
                    if(isUserTooFar)
                    {
                        problemType = 10;
                        bigProblemFound = true;
                        messageToDisplayed = false;
                    }
                    // Check arrival and connection actual time
                    else if(delay < 0 && bestSectionId > 0 && bestStepId > 0)
                    {
                        long tolerance = fr.ixsator.android_v2.settings.Settings.getTripOptionsTolerance(context);
                        long toleranceCorrespondence = fr.ixsator.android_v2.settings.Settings.getTripOptionsToleranceCorrespondence(context);

                        // Check arrival date for this next public transport
                        boolean bestSectionIdFound = false;
                        Cursor cSections = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
                        numberOfSections = cSections.getCount();
                        if (cSections != null && cSections.getCount()>0 && cSections.moveToFirst())
                        {
                            Date dateEndSectionTransit = null;
                            Date dateStartSectionTransit = null;
                            long durationConnection = -1;
                            do
                            {
                                oJourneyDetailedSection oSection = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections);
                                // Sections are walked in cursor order. Checks start at the matched
                                // section and cover every section after it; sections before it are
                                // skipped.
                                if(oSection.getId() == bestSectionId || bestSectionIdFound)
                                {
                                    bestSectionIdFound = true;
                                    // Walk, bicycle, private vehicle, bike sharing or taxi
                                    if(oSection.getTransportMode().compareTo("WALK") == 0 ||
                                            oSection.getTransportMode().compareTo("BICYCLE") == 0 ||
                                            oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0 ||
                                            oSection.getTransportMode().compareTo("VELOV") == 0 ||
                                            oSection.getTransportMode().compareTo("TAXI") == 0)
                                    {
                                        // The duration of a WALK section is kept as the connection
                                        // time. If a public transport section follows, its
                                        // interval check deducts this duration, which is taken to
                                        // be in minutes. For example, 5 minutes of walking removes
                                        // 300 s from the interval.
                                        if(oSection.getTransportMode().compareTo("WALK") == 0)
                                        {
                                            durationConnection = oSection.getDuration();
                                        }

                                        // Do not redo the tests if there the warning message. Choose the more important warning.
                                        if(!littleProblemFound && !bigProblemFound)
                                        {
                                            // Check the last section depending on the duration tolerance.
                                            if(cSections.getPosition() == cSections.getCount()-1)
                                            {
                                                // On the last section, a non-transit leg with no
                                                // transit dates collected yet is flagged as arriving
                                                // too late only beyond the tolerance. The tolerance
                                                // is in minutes; for example, 5 minutes means a
                                                // delay of more than 300 s.
                                                if(dateStartSectionTransit == null && dateEndSectionTransit == null && delayAbs > (tolerance*60))
                                                {
                                                    littleProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late)+" : "+ sDelay;
                                                    problemType = 9;
                                                }
                                            }
                                            else
                                            {
                                                // Previous part of the trip is walk ? Check departure delay duration tolerance to launch Intent alert activity.
                                                if(dateStartSectionTransit == null && dateEndSectionTransit == null)
                                                {
                                                    littleProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_departure_too_late_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_departure_too_late)+" : "+ sDelay;
                                                    problemType = 8;
                                                }

                                                // Get the dates for the private vehicle, bike sharing or taxi section.
                                                if(oSection.getTransportMode().compareTo("PRIVATE_VEHICLE") == 0 || oSection.getTransportMode().compareTo("VELOV") == 0 || oSection.getTransportMode().compareTo("TAXI") == 0)
                                                {
                                                    if(dateEndSectionTransit == null)
                                                    {
                                                        dateEndSectionTransit = oSection.getEndDateAsDate();
                                                    }
                                                    else if(dateStartSectionTransit == null)
                                                    {
                                                        dateStartSectionTransit = oSection.getStartDateAsDate();
                                                    }
                                                }
                                            }
                                            oSection.getTransportMode();
                                            cSections.getPosition();
                                        }
                                    }
                                    else
                                    {
                                        // Public transport: keep the end of the first transit section and the start of the next one
                                        if(dateEndSectionTransit == null)
                                        {
                                            dateEndSectionTransit = oSection.getEndDateAsDate();
                                        }
                                        else if(dateStartSectionTransit == null)
                                        {
                                            dateStartSectionTransit = oSection.getStartDateAsDate();
                                        }

                                        // Check departure delay duration tolerance to launch Intent alert activity
                                        if(!bigProblemFound && dateStartSectionTransit != null && dateEndSectionTransit != null)
                                        {
                                            // The connection gap is in seconds. For example,
                                            // arriving at 10:00 and leaving again at 10:12 gives
                                            // 720.
                                            long interval = (dateStartSectionTransit.getTime() - dateEndSectionTransit.getTime())/1000;
                                            // Previous part of the trip is walk ?
                                            if(durationConnection >= 0)
                                            {
                                                // A connection is reported as missed when the delay
                                                // exceeds the gap, minus any walking time, and also
                                                // exceeds the connection tolerance in minutes. For
                                                // example, a 720 s gap with 5 minutes of walking
                                                // leaves 420 s, so a delay of 450 s with a 5 minute
                                                // tolerance (300 s) triggers it.
                                                if(delayAbs > (interval-(60*durationConnection)) && delayAbs > (toleranceCorrespondence*60))
                                                {
                                                    bigProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_walking_connection_problem_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_walking_connection_problem);
                                                    problemType = 4;
                                                    oSection.getTransportMode();
                                                    cSections.getPosition();
                                                }
                                            }
                                            else
                                            {
                                                if(delayAbs > interval && delayAbs > (toleranceCorrespondence*60))
                                                {
                                                    bigProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_direct_connection_problem_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_direct_connection_problem);
                                                    problemType = 4;
                                                    oSection.getTransportMode();
                                                    cSections.getPosition();
                                                }
                                            }
                                            // The end of this section becomes the start of the
                                            // next connection window, and the collected start date
                                            // and walking time are cleared. This way each
                                            // following transit pair is measured on its own.
                                            dateStartSectionTransit = null;
                                            durationConnection = -1;
                                            dateEndSectionTransit = oSection.getEndDateAsDate();
                                        }
                                    }
                                }

                                // Check arrival time for the last section
                                if(cSections.getPosition() == cSections.getCount()-1)
                                {
                                    // check user's arrival date whith input date depending on the tolerance
                                    Date endDate = oSection.getEndDateAsDate();
                                    Date endInitialDate = tracking.getInitialArrivalDateAsDate();
                                    Date nowDate = new Date();
                                    if(endDate != null && endInitialDate != null)
                                    {
                                        // The gap between the planned end and the initial arrival
                                        // date, in seconds. For example, a planned end 8 minutes
                                        // after the initial arrival date gives 480.
                                        long intervalBetweenEndDates = (endDate.getTime() - endInitialDate.getTime()) / 1000;
                                        long intervalBetweenEndDateAndNow = (nowDate.getTime() - endInitialDate.getTime()) / 1000;

                                        // Check if the arrival delay for the next section
                                        if(intervalBetweenEndDates <= (tolerance*60) && intervalBetweenEndDateAndNow <= (tolerance*60))
                                        {
                                            if(oSection.getId() == bestSectionId && delayAbs > (tolerance*60))
                                            {
                                                if(numberOfSections > 1)
                                                {
                                                    littleProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_last_section_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late_last_section)+" : "+ sDelay;
                                                    problemType = 9;
                                                }
                                                else
                                                {
                                                    bigProblemFound = true;
                                                    problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_ticker)+" : "+ sDelay;
                                                    problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late)+" : "+ sDelay;
                                                    problemType = 5;
                                                }
                                                oSection.getTransportMode();
                                                cSections.getPosition();
                                            }
                                        }
                                        else
                                        {
                                            bigProblemFound = true;
                                            problemDescriptionTicker = context.getResources().getString(R.string.tracking_delay_arrival_too_late_ticker) + " : " + sDelay;
                                            problemDescription = context.getResources().getString(R.string.tracking_delay_arrival_too_late) + " : " + sDelay;
                                            problemType = 5;
                                            oSection.getTransportMode();
                                            cSections.getPosition();
                                        }
                                    }
                                }
                            }
                            while (cSections.moveToNext());
                        }
                        cSections.close();
                    }


                    // Show information to user
                    Activity activityCurrent = G.app.getCurrentActivity();

                    String sTicker;
                    String sMessage;
                    if (messageToDisplayed)
                    {
                        int iInForeground   = ((G.app.isForeground) ? 1 : 0);
                        int iCurrentActivity= ((activityCurrent != null) ? 1 : 0);
                        Logger.getLogger().d(TAG, "TrackingGps Best Type " + bestType + " Best Id : " + bestId + " bestSectionId : " + bestSectionId);
                        // Both thresholds are compared with the best in-span distance, near first.
                        // Distances below the near threshold use the near messages, those below
                        // only the high threshold use the high messages, and anything farther gets
                        // no proximity message.
                        if (bestDistance < tracking_proximity_near_distance)
                        {
                            Logger.getLogger().d(TAG, "TrackingGps 5 Display : near - foreground " + iInForeground + " - activity " + iCurrentActivity + " - best distance " + bestDistance + "m");
                            Logger.getLogger().d(TAG, "TrackingGps Near Distance Best " + bestType + " Best Id : " + bestId);
                            // Street end points, types 3 and 7, never produce a near message. The
                            // pass then continues to the end-of-journey and problem checks.
                            if (bestType == 7 || bestType == 3)
                            {
                                // Streets are not announced
                            } else {
                                boolean createNotification = true;
                                // near the Stop/Place
                                if (bestType != 1) {
                                    sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker) + " " + sObjectTypeAndName + " " + sDelay;
                                    sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                    Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 1 - best distance " + bestDistance + "m");
                                }
                                else
                                { // near the Station
                                    // The section after the matched one is found from the id order
                                    // collected during the search. indexOf gives -1 for an unknown
                                    // id, and the bound check keeps the lookup within the list.
                                    int currentIndex = sectionIds.indexOf(bestSectionId);
                                    oJourneyDetailedSection journeyDetailedNextSection = null;
                                    if (currentIndex + 1 < sectionIds.size()) {
                                        int nextSectionId = sectionIds.get(currentIndex + 1);
                                        journeyDetailedNextSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(nextSectionId);
                                        Logger.getLogger().d(TAG, "TrackingGps Near Distance journey NEXT" + journeyDetailedNextSection.getEndType() + " journey NEXT Id : " + journeyDetailedNextSection.getEndId());
                                    }
                                    oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(bestSectionId);
                                    Logger.getLogger().d(TAG, "TrackingGps Near Distance EndType " + journeyDetailedSection.getEndType() + " EndId : " + journeyDetailedSection.getEndId() + " bestSectionId : " + bestSectionId);
                                    if (isPublicTransport(journeyDetailedSection))
                                    {
                                        // When the section's own end or start point matches both
                                        // the best id and type, the messages become get-off or
                                        // get-on prompts.
                                        if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                        {
                                            // At the final point of the journey the get-off
                                            // notification is skipped. The pass then falls through
                                            // to the end-of-journey handling below, which sends
                                            // its own notification.
                                            if (bestId == lastId) {
                                                createNotification = false;
                                            }
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_get_off_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_get_off) + " " + sObjectName;
                                            Logger.getLogger().d(TAG, "TrackingGps 6 GetOFF - best distance " + bestDistance + "m");
                                        } else if (journeyDetailedSection.getStartId() == bestId && journeyDetailedSection.getStartType() == bestType)
                                        {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_get_on_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + sObjectName;
                                            Logger.getLogger().d(TAG, "TrackingGps 6 GetON - best distance " + bestDistance + "m");
                                        } else {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                            Logger.getLogger().d(TAG, "TrackingGps 6 NEAR 2 - best distance " + bestDistance + "m");
                                        }
                                    }
                                    else
                                    {
                                        if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                        {
                                            // Reaching the end of a non-transit section only
                                            // prompts boarding when the next section is public
                                            // transport.
                                            if (journeyDetailedNextSection != null && isPublicTransport(journeyDetailedNextSection))
                                            {
                                                if (bestId == lastId) {
                                                    createNotification = false;
                                                }
                                                sTicker = context.getResources().getString(R.string.tracking_proximity_get_on_ticker);
                                                sMessage = context.getResources().getString(R.string.tracking_proximity_get_on) + " " + sObjectName;
                                                Logger.getLogger().d(TAG, "TrackingGps 7 GetON - best distance " + bestDistance + "m");
                                            } else {
                                                sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                                                sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                                Logger.getLogger().d(TAG, "TrackingGps 7 NEAR 1 - best distance " + bestDistance + "m");
                                            }
                                        }
                                        else
                                        {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_near_distance_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_near_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                            Logger.getLogger().d(TAG, "TrackingGps 7 NEAR 2 - best distance " + bestDistance + "m");
                                        }
                                    }
                                }

                                // A near notification ends the pass, so no delay problem is also
                                // raised in the same run.
                                if (createNotification)
                                {
                                    createTrackingAlertMessage(context, sObjectName, sTicker, sMessage, delay, tracking, isPersonnalCar, ttsManager);
                                    long timeResult = System.currentTimeMillis() - timeStart;
                                    Logger.getLogger().d(TAG, "TrackingGps 2 TIME : " + timeResult + " ms");
                                    return;
                                }
                            }
                        }
                        else if (bestDistance < tracking_proximity_high_distance)
                        {
                            Logger.getLogger().d(TAG, "TrackingGps 8 Display : high - foreground " + iInForeground + " - activity " + iCurrentActivity + " - best distance " + bestDistance + "m");
                            if (bestType != 1) {
                                sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker) + " " + sObjectTypeAndName + " " + sDelay;
                                sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                Logger.getLogger().d(TAG, "TrackingGps 6 HIGH 1 - best distance " + bestDistance + "m");
                            }
                            else
                            { // near the Station
                                int currentIndex = sectionIds.indexOf(bestSectionId);
                                oJourneyDetailedSection journeyDetailedNextSection = null;
                                if (currentIndex + 1 < sectionIds.size())
                                {
                                    int nextSectionId = sectionIds.get(currentIndex + 1);
                                    journeyDetailedNextSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(nextSectionId);
                                    Logger.getLogger().d(TAG, "TrackingGps High Distance journey NEXT" + journeyDetailedNextSection.getEndType() + " journey NEXT Id : " + journeyDetailedNextSection.getEndId());
                                }
                                oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) G.app.getDB().getJourneyDetailedSection(bestSectionId);
                                Logger.getLogger().d(TAG, "TrackingGps High Distance EndType " + journeyDetailedSection.getEndType() + " EndId : " + journeyDetailedSection.getEndId() + " bestSectionId : " + bestSectionId);
                                if (isPublicTransport(journeyDetailedSection))
                                {
                                    if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                    {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_off_ticker);
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_off, sObjectName);
                                        Logger.getLogger().d(TAG, "TrackingGps 6 GetOFF - best distance " + bestDistance + "m");
                                    } else if (journeyDetailedSection.getStartId() == bestId && journeyDetailedSection.getStartType() == bestType)
                                    {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_on_ticker);
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_on, sObjectName);
                                        Logger.getLogger().d(TAG, "TrackingGps 6 GetON - best distance " + bestDistance + "m");
                                    } else {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker);
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                        Logger.getLogger().d(TAG, "TrackingGps 6 HIGH 2 - best distance " + bestDistance + "m");
                                    }
                                }
                                else
                                {
                                    if (journeyDetailedSection.getEndId() == bestId && journeyDetailedSection.getEndType() == bestType)
                                    {
                                        if (journeyDetailedNextSection != null && isPublicTransport(journeyDetailedNextSection))
                                        {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_high_get_on_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_high_get_on, sObjectName);
                                            Logger.getLogger().d(TAG, "TrackingGps 7 GetON - best distance " + bestDistance + "m");
                                        } else {
                                            sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker);
                                            sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                            Logger.getLogger().d(TAG, "TrackingGps 7 HIGH 1 - best distance " + bestDistance + "m");
                                        }
                                    } else {
                                        sTicker = context.getResources().getString(R.string.tracking_proximity_high_distance_ticker);
                                        sMessage = context.getResources().getString(R.string.tracking_proximity_high_distance) + " " + sObjectTypeAndName + " " + sDelay;
                                        Logger.getLogger().d(TAG, "TrackingGps 7 HIGH 2 - best distance " + bestDistance + "m");
                                    }
                                }
                            }

                            //only 1 notification by stop / place
                            if (!isTrackingAlreadyNotified(tracking.getId(), sObjectName, "Alert"))
                            {
                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                // The notification id 40 is shared by the proximity and delay
                                // alerts; the end-of-journey notification uses 30.
                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.notification, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, false);
                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                            }
                            long timeResult = System.currentTimeMillis() - timeStart;
                            Logger.getLogger().d(TAG, "TrackingGps 3 TIME : " + timeResult + " ms");
                            return;
                        }
                    }

                    //check if the user is at the end of the journey (the user never go to different stops/places/bikestations/parking)
                    //is an estimation because a user can go an old stop or place if there are on a crossroad which is the end of the journey
                    if (!isUserTooFar && (bestDistance < tracking_proximity_near_distance || bestDistance < tracking_proximity_high_distance) && lastId == bestId && tracking != null)
                    {
                        // Only the first detection ends the tracking; isEnded is saved so later
                        // passes skip this block. The pass returns either way.
                        if (!tracking.isEnded())
                        {
                            // With a visible activity, the end is shown through the alert dialog
                            // with problem type 6. Without one, tracking and its service are
                            // stopped directly.
                            if(activityCurrent != null)
                            {
                                Bundle bundle = new Bundle();
                                bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, 6);
                                bundle.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, "");
                                IntentUtils.callExplicitIntentWithExtraBundle(activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                            }
                            else
                            {
                                JourneyTracking.disableTracking(JourneyTracking.getCurrentlyTrackedJourney(), null, null);
                                ServiceMain.stopServiceMemberTracking();
                            }
                            JourneyTracking.disablePersistentNotification(context);

                            if (bestDistance < tracking_proximity_near_distance)
                            {
                                sTitle = context.getResources().getString(R.string.tracking_finished_normally);
                                sMessage = context.getResources().getString(R.string.tracking_finished_normally_description);
                            }
                            else
                            {
                                sTitle = context.getResources().getString(R.string.tracking_high_distance_finished_normally);
                                sMessage = context.getResources().getString(R.string.tracking_high_distance_finished_normally_description);
                            }
                            NotificationTool ntLittleDelay = new NotificationTool(context);
                            ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTitle, sTitle, sMessage, System.currentTimeMillis(), 30, true, true, true);
                            tracking.setIsEnded(true);
                            G.app.getDB().updateTracking(tracking);
                            saveTrackingNotification(tracking.getId(), sObjectName, sTitle, delay, "Alert", isPersonnalCar, ttsManager);
                        }
                        long timeResult = System.currentTimeMillis() - timeStart;
                        Logger.getLogger().d(TAG, "TrackingGps 4 TIME : " + timeResult + " ms");
                        //update tracking + service
                        return;
                    }

                    // Each problem kind is alerted at most once per 60-unit interval of its own
                    // "last" date, and only when the delay is more than 60 s. Types 9 and 5 share
                    // the arrival date, and types 4 and 10 share the missed-connection date. A
                    // sent alert updates the date right away in the database.
                    if ((littleProblemFound || bigProblemFound) && tracking != null)
                    {
                        boolean littleProblem = false;// || can change order on journey detailed
                        boolean bigProblem = false;
                        // For different type of messagefor user and store the last send date message to user
                        if(problemType == 8)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastDepartureTooLateDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastDepartureTooLateDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    littleProblem = true;
                                    tracking.setLastDepartureTooLateDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                littleProblem = false;
                            }
                        }
                        else if(problemType == 9)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastArrivalTooLateDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastArrivalTooLateDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    littleProblem = true;
                                    tracking.setLastArrivalTooLateDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                littleProblem = false;
                            }
                        }
                        else if(problemType == 5)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastArrivalTooLateDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastArrivalTooLateDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    bigProblem = true;
                                    tracking.setLastArrivalTooLateDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    // A serious problem clears isPursued, so the recalculation
                                    // popup below is allowed to open.
                                    tracking.setIsPursued(false);
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                bigProblem = false;
                            }
                        }
                        else if(problemType == 4)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastMissedConnectionDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastMissedConnectionDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    bigProblem = true;
                                    tracking.setLastMissedConnectionDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    tracking.setIsPursued(false);
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                bigProblem = false;
                            }
                        }
                        else if(problemType == 10)
                        {
                            // check last date message send to alert user only from time to time depending on the notification message type
                            if(tracking.getLastMissedConnectionDateAsDate() == null || Tools.isGreatherThanDuration(tracking.getLastMissedConnectionDateAsDate(), 60))
                            {
                                if(delayAbs > 60)
                                {
                                    bigProblem = true;
                                    tracking.setLastMissedConnectionDate(SmartmovesDB.specificLanguageDateFormat.format(new Date()));
                                    problemDescription = context.getResources().getString(R.string.tracking_user_too_far_from_trip);
                                    tracking.setIsPursued(false);
                                    G.app.getDB().updateTracking(tracking);
                                }
                            }
                            else
                            {
                                // The user was alerted recently. Do not show the error again.
                                bigProblem = false;
                            }
                        }

                        // Show the information depending on an important variable
                        if(littleProblem)
                        {
                            sTicker = problemDescriptionTicker;
                            sMessage = problemDescription;
                            // do not display if the notification already exist for a same stop
                            if (!isTrackingAlreadyNotified(tracking.getId(), sObjectName, "Alert"))
                            {
                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, true);
                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                            }
                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, true);
                        }

                        // The recalculation popup is only reached for big problems while the
                        // journey is not marked as pursued. The mode passed to the dialog is
                        // chosen from the matched section and the one after it.
                        if(!tracking.isPursued() && bigProblem)
                        {
                            int recalculateMode = journeyDetailed.getModeId();

                            // A single-section private vehicle journey uses mode 4; other
                            // single-section journeys keep the journey's own mode.
                            if(numberOfSections == 1)
                            {
                                if(bestSectionTransportMode.compareTo("PRIVATE_VEHICLE") == 0)
                                {
                                    recalculateMode = 4;
                                }
                            }
                            else if(numberOfSections > 1)
                            {
                                // When the matched section is the last one, the mode depends only
                                // on its transport mode. Private vehicle and taxi both use 1, and
                                // unlisted modes use 0.
                                if(bestSectionIndex == numberOfSections-1)
                                {
                                    if(bestSectionTransportMode.compareTo("WALK") == 0)
                                    {
                                        recalculateMode = 8;
                                    }
                                    else if(bestSectionTransportMode.compareTo("BICYCLE") == 0)
                                    {
                                        recalculateMode = 2;
                                    }
                                    else if(bestSectionTransportMode.compareTo("VELOV") == 0)
                                    {
                                        recalculateMode = 3;
                                    }
                                    else if(bestSectionTransportMode.compareTo("PRIVATE_VEHICLE") == 0)
                                    {
                                        recalculateMode = 1;
                                    }
                                    else if(bestSectionTransportMode.compareTo("TAXI") == 0)
                                    {
                                        recalculateMode = 1;
                                    }
                                    else
                                    {
                                        recalculateMode = 0;
                                    }
                                }
                                else
                                {
                                    // Find the transport mode of the section following the best section
                                    String nextSectionType = "";
                                    Cursor cSections2 = G.app.getDB().getJourneysDetailedSectionByJourneyDetailed(journeyDetailedId);
                                    if (cSections2 != null && cSections2.getCount()>0 && cSections2.moveToFirst())
                                    {
                                        do
                                        {
                                            // This takes the first section whose cursor position
                                            // comes after the matched one, which is the section
                                            // that directly follows it.
                                            if(cSections2.getPosition() > bestSectionIndex)
                                            {
                                                nextSectionType = G.app.getDB().buildJourneyDetailedSectionFromCursor(cSections2).getTransportMode();
                                                break;
                                            }
                                        }
                                        while (cSections2.moveToNext());
                                    }
                                    cSections2.close();
                                    if(bestSectionTransportMode.compareTo("BICYCLE") != 0 && bestSectionTransportMode.compareTo("VELOV") != 0 && bestSectionTransportMode.compareTo("PRIVATE_VEHICLE") != 0 && bestSectionTransportMode.compareTo("TAXI") != 0)
                                    {
                                        if(bestSectionTransportMode.compareTo("WALK") == 0)
                                        {
                                            // A walk followed by a bicycle or bike sharing leg
                                            // only notifies and updates the persistent
                                            // notification, with no popup, and the pass ends.
                                            if(nextSectionType.compareTo("BICYCLE") == 0 || nextSectionType.compareTo("VELOV") == 0)
                                            {
                                                sTicker = problemDescriptionTicker;
                                                sMessage = problemDescription;
                                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, true, true);
                                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                                JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, true, true);
                                                long timeResult = System.currentTimeMillis() - timeStart;
                                                Logger.getLogger().d(TAG, "TrackingGps 6 TIME : " + timeResult + " ms");
                                                return;
                                            }
                                            else if(nextSectionType.compareTo("PRIVATE_VEHICLE") == 0 || nextSectionType.compareTo("TAXI") == 0)
                                            {
                                                recalculateMode = 4;
                                            }
                                            else { recalculateMode = 0; }
                                        }
                                        else
                                        {
                                            // After public transport, a bicycle, bike sharing,
                                            // private vehicle or taxi leg likewise only notifies
                                            // and ends the pass.
                                            if(nextSectionType.compareTo("BICYCLE") == 0 || nextSectionType.compareTo("VELOV") == 0)
                                            {
                                                sTicker = problemDescriptionTicker;
                                                sMessage = problemDescription;
                                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, false);
                                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                                JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, false);
                                                long timeResult = System.currentTimeMillis() - timeStart;
                                                Logger.getLogger().d(TAG, "TrackingGps 7 TIME : " + timeResult + " ms");
                                                return;
                                            }
                                            else if(nextSectionType.compareTo("PRIVATE_VEHICLE") == 0 || nextSectionType.compareTo("TAXI") == 0)
                                            {
                                                sTicker = problemDescriptionTicker;
                                                sMessage = problemDescription;
                                                NotificationTool ntLittleDelay = new NotificationTool(context);
                                                ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, false, false);
                                                saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                                JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, false);
                                                long timeResult = System.currentTimeMillis() - timeStart;
                                                Logger.getLogger().d(TAG, "TrackingGps 8 TIME : " + timeResult + " ms");
                                                return;
                                            }
                                            else { recalculateMode = 0; }
                                        }
                                    }
                                    else
                                    {
                                        // When the matched section is itself a bicycle or bike
                                        // sharing leg, only a notification is sent and the pass
                                        // ends. Other vehicle modes go on with mode 4.
                                        if(bestSectionTransportMode.compareTo("BICYCLE") == 0 || bestSectionTransportMode.compareTo("VELOV") == 0)
                                        {
                                            sTicker = problemDescriptionTicker;
                                            sMessage = problemDescription;
                                            NotificationTool ntLittleDelay = new NotificationTool(context);
                                            ntLittleDelay.launchNotificationLargeAndSmallIconAndReceiver(R.drawable.ic_launcher, R.drawable.ic_launcher, sTicker, sTitle, sMessage, System.currentTimeMillis(), 40, true, true, true);
                                            saveTrackingNotification(tracking.getId(), sObjectName, sMessage, delay, "Alert", isPersonnalCar, ttsManager);
                                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, true, true);
                                            long timeResult = System.currentTimeMillis() - timeStart;
                                            Logger.getLogger().d(TAG, "TrackingGps 5 TIME : " + timeResult + " ms");
                                            return;
                                        }
                                        if(nextSectionType != "BICYCLE" && nextSectionType != "VELOV" && nextSectionType != "PRIVATE_VEHICLE" && nextSectionType != "TAXI")
                                        {
                                            recalculateMode = 4;
                                        }
                                        else { recalculateMode = 4;
                                        }
                                    }
                                }
                            }

                            // Alert the user with an Intent to show Activity (popup)

                            Intent intent = new Intent(context, TrackingAlertDialogActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_TYPE, problemType);
                            bundle.putString(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_DESCRIPTION, problemDescription);
                            bundle.putInt(TrackingAlertDialogActivity.INTENT_EXTRA_PROBLEM_RECALCULATE_MODE, recalculateMode);
                            // The dialog opens directly only when an activity is visible. The same
                            // extras are also attached to the intent handed to the persistent
                            // notification, so the alert can still be opened from there.
                            if(activityCurrent != null)
                            {
                                IntentUtils.callExplicitIntentWithExtraBundle(activityCurrent, TrackingAlertDialogActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK, bundle);
                            }
                            intent.putExtras(bundle);

                            // The warning is always saved, whether or not the popup was shown.
                            saveTrackingNotification(tracking.getId(), sObjectName, problemDescription, delay, "Warning", isPersonnalCar, ttsManager);

                            JourneyTracking.enablePersistentNotification(context, journeyDetailed, problemDescription, false, true, intent);
                        }
                    }
                    long timeResult = System.currentTimeMillis() - timeStart;
                    Logger.getLogger().d(TAG, "TrackingGps End TIME : " + timeResult + " ms");
                }
            }
        }
    }
}
