/*
 * Supplies the icon and text of a separator row to Display2BaseViewHandler, which calls getIcon
 * and getText with the position, the step count, the sections and the step. Only the step is used
 * here. The icon and the turn words both come from the step's relative direction through
 * DirectionsHelper, and getText then appends the step's distance when it is positive.
 */
package fr.ixsator.android_v2.adapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.tool.DirectionsHelper;
import fr.ixsator.android_v2.tool.Tools;

/**
 * Row between two points of a car, walk or bike section: the turn to take (arrow and words) and the
 * distance to cover on the step.
 */
class SeparatorViewHandler extends Display2BaseViewHandler {

    @Override
    protected int getIcon(int position, int nSteps, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedSection nextJourneyDetailedSection, oJourneyDetailedStep journeyDetailedStep) {
        // The arrow comes straight from the direction, so directions 0 and 2 still get a picture
        // even though they get no words.
        return DirectionsHelper.getDirectionPicture(journeyDetailedStep.getRelativeDirection());
    }

    @Override
    protected String getText(int position, int nSteps, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedStep journeyDetailedStep) {

        String text = "";
        int direction = journeyDetailedStep.getRelativeDirection();

        // 8 is "continue"; 0 (unknown) and 2 (start) give no turn wording.
        if (direction == 8) {
            text += context.getString(R.string.direction_continue);
        } else if (direction != 0 && direction != 2) {
            String relativeDirection = DirectionsHelper.getRelativeDirection(context, direction);
            // A null wording from DirectionsHelper leaves only the distance, if any.
            if (relativeDirection != null) {
                text += context.getString(R.string.direction_turn) + " " + relativeDirection;
            }
        }

        if (journeyDetailedStep.getDistance() > 0) {
            // The distance goes inside italic tags, with a separating space only when turn words
            // come first. A step with direction 0 and distance 0 returns an empty string.
            text += (text.length() > 0 ? " " : "") + "<i>(" + Tools.getHumanDistance(journeyDetailedStep.getDistance()) + ")</i>";
        }

        return text;
    }

}
