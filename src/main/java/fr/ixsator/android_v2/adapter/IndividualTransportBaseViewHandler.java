/*
 * Chooses the icon and the name and city for the steps of an individual-transport section, by the
 * step's position among the section's steps. It builds on Display2BaseViewHandler, using its
 * context, DB, nullify and its type-and-id overloads of getIcon and getNameAndCity.
 */
package fr.ixsator.android_v2.adapter;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

abstract class IndividualTransportBaseViewHandler extends Display2BaseViewHandler {
	
	@Override
	protected int getIcon(int position, int nSteps, oJourneyDetailedSection journeyDetailedSection, oJourneyDetailedSection nextJourneyDetailedSection, oJourneyDetailedStep journeyDetailedStep) {
		// Steps that are neither first nor last get icon 0.
		int icon = 0;
		// The first step takes its icon from its start point; with a single step this branch wins,
		// so the last-step branch is not reached.
		if (position == 0) {
			icon = getIcon(journeyDetailedStep.getStartType(), journeyDetailedStep.getStartId());
		} else if (position == nSteps -1) {
			// Under the project flag the last step's icon comes from its end point; otherwise it
			// is the next section's transport mode picture, using the journey's mode id when the
			// journey is found in the database. With no next section it is the arrival icon.
			if (context.getResources().getBoolean(R.bool.specific_project_use_poi_type_to_icon)) {
				icon = getIcon(journeyDetailedStep.getEndType(), journeyDetailedStep.getEndId());
			} else {
				if (nextJourneyDetailedSection != null) {
					String trMode = nextJourneyDetailedSection.getTransportMode();
					oJourneyDetailed journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedSection.getJourneyDetailedId());
					if (journeyDetailed != null) {
						icon = Picture.getPictureByTransportModeByName(context,
								Tools.getObjectDataMode(trMode, journeyDetailedSection, journeyDetailed.getModeId()),
								context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details));
					} else {
						icon = Picture.getPictureByTransportModeByName(context,
								Tools.getObjectDataMode(trMode, journeyDetailedSection),
								context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details));
					}
				} else {
					icon = R.drawable.misc_arrival;
				}
			}
		}
		return icon;
	}
	
	@Override
	protected String[] getNameAndCity(int position, int nSteps, oJourneyDetailedStep journeyDetailedStep) {
		int journeyStepId;
		String journeyStepName;
		String journeyStepCityName;
		int journeyStepType;
		// Because && binds tighter than ||, the end point is shown for the last step, and also for
		// the second-to-last when there is more than one step. With 3 steps, positions 1 and 2
		// show the end and position 0 shows the start. With 2 steps both show the end, and a
		// single step shows the end too.
		if (nSteps > 1 && position == nSteps -2 || position == nSteps -1) {// on affiche la fin
			journeyStepId = journeyDetailedStep.getEndId();
			journeyStepName = journeyDetailedStep.getEndName();
			journeyStepCityName = journeyDetailedStep.getEndCityName();
			journeyStepType = journeyDetailedStep.getEndType();
		} else { // on affiche le depart
			journeyStepId = journeyDetailedStep.getStartId();
			journeyStepName = journeyDetailedStep.getStartName();
			journeyStepCityName = journeyDetailedStep.getStartCityName();
			journeyStepType = journeyDetailedStep.getStartType();
		}
		// The name and city name go through nullify before being passed to the inherited
		// type-and-id overload.
		return getNameAndCity(journeyStepType, journeyStepId, nullify(journeyStepName), nullify(journeyStepCityName));
	}
}
