/*
 * Turns journey steps into guidance for the map. It collects consecutive step ids of a section,
 * totals their travelled distance through SmartmovesDB, converts a direction code to text, and
 * builds the on-screen and spoken messages. It then posts the result as a local broadcast that
 * GpsInformationReceiver reads. The one shared instance keeps no state of its own.
 */
package fr.ixsator.android_v2.tracking.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.DirectionsHelper;

import java.util.List;

/**
 * Generate the metres and the directions informations
 * Create the message and the message to speech
 *
 */

public class GPSInformationBuilder {

    /**
     * Serves as the no-result value of chooseDirection, buildMessage and buildMessageToSpeech.
     */
    static final String EMPTY_STRING = "";

    private GPSInformationBuilder() {}

    public static GPSInformationBuilder getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Adds to listStepId, and returns that same list, each following step with the next
     * consecutive id that shares this step's start id and section id; the given step is not added.
     * From step 10, if 11 and 12 match but 13 has another start id, the list gains 11 and 12.
     * Reads via G.app.getDB() and recurses once per added step.
     */
    public List<Integer> createListOfStep (List<Integer> listStepId, oJourneyDetailedStep journeydetailedStep) {
        int nextStepId = journeydetailedStep.getId()+1;
        oJourneyDetailedStep nextJourneyDetailedStep = (oJourneyDetailedStep) G.app.getDB().getJourneyDetailedStep(nextStepId);
        if (nextJourneyDetailedStep != null && nextJourneyDetailedStep.getStartId() == journeydetailedStep.getStartId() &&
                nextJourneyDetailedStep.getJourneyDetailedSectionId() == journeydetailedStep.getJourneyDetailedSectionId() ) {
            listStepId.add(nextJourneyDetailedStep.getId());
            listStepId = createListOfStep(listStepId, nextJourneyDetailedStep);
        }
        return listStepId;
    }

    /**
     * Returns the step with id one higher if it exists and lies in the same section; a null
     * current step, a missing row or a section change give null.
     */
    public oJourneyDetailedStep getNextStep(oJourneyDetailedStep currentOJourneyDetailedStep, SmartmovesDB smartmovesDataBase) {
        if (currentOJourneyDetailedStep == null) {
            return null;
        } else {
            int nextStepid = currentOJourneyDetailedStep.getId()+1;
            oJourneyDetailedStep nextOJourneyDetailedStep = (oJourneyDetailedStep) smartmovesDataBase.getJourneyDetailedStep(nextStepid);
            if (nextOJourneyDetailedStep==null) {
                return null;
            } else if (nextOJourneyDetailedStep.getJourneyDetailedSectionId() != currentOJourneyDetailedStep.getJourneyDetailedSectionId()) {
                return null;
            } else {
                return nextOJourneyDetailedStep;
            }
        }
    }

    /**
     * Resolves the code with DirectionType.fromId and returns its localized text, or an empty
     * string for an unknown code.
     */
    public String chooseDirection(int directionValue, Context context) {
        String directionString = EMPTY_STRING;
        DirectionType directionType = DirectionType.fromId(directionValue);
        if (directionType != null) {
            directionString = context.getResources().getString(directionType.getMessageDirection());
        }
        return directionString;
    }

    /**
     * Copies the ids into an int array in list order for the database's distance total.
     */
    public int calculSommeDistance(List<Integer> listStepId, SmartmovesDB smartmovesDataBase) {
        int distanceCalcule;
        int[] tabListId = new int[listStepId.size()];
        int i = 0;
        for(int idStep : listStepId) {
            tabListId[i] = idStep;
            i=i+1;
        }

        distanceCalcule = smartmovesDataBase.getJourneyDetailedStepTraveledDistance(tabListId);
        return distanceCalcule;
    }

    public String buildMessage(oJourneyDetailedStep currentOJourneyDetailedStep, oJourneyDetailedStep nextOJourneyDetailedStep, String directionString, int distanceCalcule) {
        String gpsMessage = EMPTY_STRING;

        // The next step is read only when a direction text exists; its start name is used unless
        // it is the literal string "null".
        if(!directionString.equals(EMPTY_STRING) && !nextOJourneyDetailedStep.getStartName().equals("null")) {
            gpsMessage = nextOJourneyDetailedStep.getStartName();
        }

        return gpsMessage;
    }

    public String buildMessageToSpeech (oJourneyDetailedStep currentOJourneyDetailedStep,oJourneyDetailedStep nextOJourneyDetailedStep, final int direction, final int distanceCalcule) {
        final Context context = G.app.context;
        String stringToSpeech = EMPTY_STRING;

        // Codes of zero or below yield an empty string.
        if(direction > 0) {
            stringToSpeech = context.getString(R.string.tracking_navigation_speech_in);
            // From 1000 metres the distance is spoken in kilometres with one decimal in the
            // default locale: 1540 gives 1.5, while 999 stays 999 metres.
            if(distanceCalcule >= 1000) {

                float fDistance = (float)distanceCalcule/1000;
                String sDistance = String.format("%.1f", fDistance);
                stringToSpeech = stringToSpeech + " "+ sDistance + " " + context.getString(R.string.tracking_navigation_speech_kilometers);
            } else {
                stringToSpeech = stringToSpeech + " " +  distanceCalcule + " " + context.getString(R.string.tracking_navigation_speech_meters);
            }

            switch (direction) {
                //the direction is continue
                case 8 :
                    stringToSpeech = stringToSpeech + " " + context.getString(R.string.direction_continue);
                    break;

                //the direction is not specified
                case 0 :
                case 2 :
                    break;

                //the direction is specified
                default :
					// Other codes add the turn word and the relative direction text from
					// DirectionsHelper.
					stringToSpeech = stringToSpeech+" "+context.getString(R.string.direction_turn)+" "+DirectionsHelper.getRelativeDirection(context, direction);

            }

            // nextOJourneyDetailedStep must be non-null whenever direction is positive.
            if(!nextOJourneyDetailedStep.getStartName().equals("null")) {
                stringToSpeech = stringToSpeech + " "+ context.getString(R.string.tracking_navigation_speech_to) + " " + nextOJourneyDetailedStep.getStartName() ;
            }
        }
        return stringToSpeech;
    }

    /**
     * The extra keys must stay in step with what GpsInformationReceiver.onReceive reads.
     */
    public void sendMessageToMapActivity (int distance, String message, Context context, int currentStepId, int directionValue, int currentOStepStartId) {
        Intent intentToMapActivity = new Intent(GpsInformationReceiver.FILTER_GPS_INFORMATION);
        intentToMapActivity.putExtra("distance", distance);
        intentToMapActivity.putExtra("message", message);
        intentToMapActivity.putExtra("currentStepId", currentStepId);
        intentToMapActivity.putExtra("directionValue", directionValue);
        intentToMapActivity.putExtra("currentStepStartId", currentOStepStartId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intentToMapActivity);

    }

    public boolean isSoundActivated() {
        final Context context = G.app.context;
        // read whether sound is enabled, on by default
        final SharedPreferences preferences = context.getSharedPreferences("Active_sound_preferences", Activity.MODE_PRIVATE);
        return preferences.getBoolean("Active_sound_checkbox", true);
    }

    /**
     * Creates the single instance when getInstance first touches this class.
     */
    private static class SingletonHolder {
        private static final GPSInformationBuilder instance = new GPSInformationBuilder();
    }
}
