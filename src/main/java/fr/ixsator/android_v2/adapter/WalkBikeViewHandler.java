/*
 * Builds the text of a walk or bike step row from the name and city given by getNameAndCity,
 * joined as name, city.
 */
package fr.ixsator.android_v2.adapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;

/**
 * Row for a walk or bike step: the name of the point (street, stop...) with its city.
 */
class WalkBikeViewHandler extends IndividualTransportBaseViewHandler {

    @Override
    protected String getText(int position, int nSteps, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedStep journeyDetailedStep) {

        String text = "";

        String[] infos = getNameAndCity(position, nSteps, journeyDetailedStep);

        if (infos[0] != null) {
            text += infos[0];
        } else {
            // Example: no name and the city Nantes give the unknown street text followed by ",
            // Nantes".
            text += context.getString(R.string.direction_unknown_street);
        }
        if (infos[1] != null) {
            // The comma goes in only when some text comes before the city.
            text += (text.length() > 0 ? ", " : "") + infos[1];
        }

        return text;
    }

}
