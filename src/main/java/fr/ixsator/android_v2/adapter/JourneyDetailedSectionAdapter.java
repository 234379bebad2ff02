/*
 * Lists the steps of one journey section, with one row layout per transport mode. The constructor
 * reads the first step's section from the database to choose PT, CAR or WALK_BIKE. For CAR it then
 * drops steps that have no name. For CAR and WALK_BIKE it then repeats the last step. getCount and
 * getItemViewType turn the step list into list rows: PT gets one row per step, and the other modes
 * get step rows with separator rows between them. getView maps each row back to a step and hands
 * the step, its section, the next section and the journey to a view handler built for that row
 * type.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oJourney;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oJourneyDetailedStep;
import fr.ixsator.android_v2.object.oPosition;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.Iterator;
import java.util.List;

@SuppressWarnings("unchecked")
public class JourneyDetailedSectionAdapter extends ArrayAdapter<Object> {

	private static final String TAG = JourneyDetailedSectionAdapter.class.getSimpleName();

	/**
	 * Step list shared with the ArrayAdapter superclass, so removing or adding steps here also
	 * changes what the superclass holds.
	 */
	private List<Object> Infos;
	private Context context;
	private final LayoutInflater inflator;
	private SmartmovesDB DB;

	private boolean isForMap;

	private int incompletePosition = -1;
	private oPosition lastPosition = new oPosition();

	public JourneyDetailedSectionAdapter(Context context, int textViewResourceId, List<Object> infos, boolean isTracking, boolean isForMap) {
		super(context, textViewResourceId, infos);
		Infos = infos;
		this.context = context;
		this.isForMap = isForMap;

		DB = G.app.getDB();
		inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		context.getResources();

		// The transport mode must be set before the next two calls, because both of them check it.
		transportMode = getTransportModeForAStep(Infos.isEmpty() ? null : (oJourneyDetailedStep) Infos.get(0));

		// Filtering runs before the last step is repeated, so the repeat is based on the filtered
		// list; if every step is removed, nothing is repeated.
		removeUnknownStepWhenCar(infos);
		duplicateTrailingStepIfNeeded();
	}

	protected TransportModes transportMode;

	enum TransportModes {
		PT, //
		CAR, //
		WALK_BIKE, //
	};

	/**
	 * Returns PT unless the section is found and its mode is WALK or BICYCLE (WALK_BIKE) or
	 * PRIVATE_VEHICLE (CAR). The string checks are exact and case-sensitive.
	 */
	private TransportModes getTransportModeForAStep(oJourneyDetailedStep jds) {
		TransportModes transportMode = TransportModes.PT;
		if (!Infos.isEmpty()) {
			oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) DB.getJourneyDetailedSection(jds.getJourneyDetailedSectionId());
			if (journeyDetailedSection != null) {
				if ("WALK".compareTo(journeyDetailedSection.getTransportMode()) == 0 || "BICYCLE".compareTo(journeyDetailedSection.getTransportMode()) == 0) {
					transportMode = TransportModes.WALK_BIKE;
				} else if ("PRIVATE_VEHICLE".compareTo(journeyDetailedSection.getTransportMode()) == 0) {
					transportMode = TransportModes.CAR;
				}
			}
		}
		return transportMode;
	}

	/**
	 * Adds a second reference to the last step unless the last two entries already share an id, so
	 * calling it again does not add more copies. For example, steps [a, b, c] become [a, b, c, c].
	 */
	private void duplicateTrailingStepIfNeeded() {
		if (!Infos.isEmpty() && (transportMode == TransportModes.CAR || transportMode == TransportModes.WALK_BIKE)) {
			if (Infos.size() < 2 || ((oJourneyDetailedStep) Infos.get(Infos.size() - 1)).getId() != ((oJourneyDetailedStep) Infos
					.get(Infos.size() - 2)).getId()) {
				Infos.add(Infos.get(Infos.size() - 1));
			}
		}
	}

	/**
	 * Si transportMode = CAR et qu'un polyline n'a pas de titre => on vire le step
	 * 
	 * @param infos
	 */
	private void removeUnknownStepWhenCar(List<Object> infos) {
		if (transportMode == transportMode.CAR) {
			Iterator<Object> it = infos.iterator();
			// i and count keep the original indexes and the original size while items are removed,
			// so each step's position is judged against the unfiltered list.
			int i = 0;
			int count = infos.size();
			while (it.hasNext()) {
				oJourneyDetailedStep journeyDetailedStep = (oJourneyDetailedStep) it.next();
				if (journeyDetailedStep != null) {
					PVViewHandler vh = new PVViewHandler();
					if (vh.getNameAndCity(i, count, journeyDetailedStep)[0] == null) {
						it.remove();
					}
				}
				i++;
			}
		}
	}

	/**
	 * Ids run from 0 to 3 with no gaps, which matches getViewTypeCount returning the number of
	 * constants. ListView needs each view type to lie in [0, count).
	 */
	static enum ItemViewTypes {
		PT(0, PTViewHandler.class), //
		SEPARATOR(1, SeparatorViewHandler.class), //
		CAR(2, PVViewHandler.class), //
		WALK_BIKE(3, WalkBikeViewHandler.class);

		Class<? extends BaseViewHandler> handlerClass;
		private int id;

		private ItemViewTypes(int id, Class<? extends BaseViewHandler> handlerType) {
			this.id = id;
			this.handlerClass = handlerType;
		}

		/**
		 * Builds a handler through its no-argument constructor. If reflection fails, the error is
		 * logged and null is returned.
		 */
		public BaseViewHandler newHandler(View parentView) {
			try {
				BaseViewHandler handler = handlerClass.newInstance();
				handler.setParentView(parentView);

				return handler;
			} catch (InstantiationException e) {
				Logger.getLogger().e(TAG, "Failure creating class " + handlerClass.getName(), e);
			} catch (IllegalAccessException e) {
				Logger.getLogger().e(TAG, "Failure' creating class " + handlerClass.getName(), e);
			}

			return null;
		}

		public int getId() {
			return id;
		}

		/**
		 * Returns null for an id that no constant uses.
		 */
		public static ItemViewTypes fromId(int id) {
			for (ItemViewTypes v : ItemViewTypes.values()) {
				if (v.getId() == id) {
					return v;
				}
			}

			return null;
		}

	}

	@Override
	public int getViewTypeCount() {
		return ItemViewTypes.values().length;
	}

	@Override
	public int getCount() {
		int count;
		// Different item count for PT (=>nb steps, PV&Walk (-> 2 * nb steps -1
		if (transportMode != TransportModes.PT) {
			// The list has n steps and n - 1 separators. For example, 4 steps (3 originals plus
			// the repeated one) give 7 rows.
			count = (Infos.size() - 1) * 2 + 1;
		} else {
			count = Infos.size();
		}

		Logger.getLogger().d(TAG, "getCount: " + count);
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		ItemViewTypes viewType;
		switch (transportMode) {
		case PT:
			viewType = ItemViewTypes.PT;
			break;
		case CAR:
			// Even rows show steps and odd rows show separators, so row 0 and the last row are
			// always steps.
			viewType = position % 2 == 0 ? ItemViewTypes.CAR : ItemViewTypes.SEPARATOR;
			break;
		case WALK_BIKE:
			viewType = position % 2 == 0 ? ItemViewTypes.WALK_BIKE : ItemViewTypes.SEPARATOR;
			break;
		default:
			viewType = ItemViewTypes.PT;
		}

		return viewType.getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseViewHandler itemViewHandler;
		Logger.getLogger().d(TAG, "getView: " + position);

		ItemViewTypes currentItemViewType = ItemViewTypes.fromId(getItemViewType(position));
		if (convertView == null) {
			itemViewHandler = currentItemViewType.newHandler(parent);
		} else {
			// A recycled view is expected to carry its handler as its tag. Because view types
			// match, it is a handler of the same kind.
			itemViewHandler = (BaseViewHandler) convertView.getTag();
		}

		int realPosition;
		if (transportMode != TransportModes.PT) {
			// Integer halving maps a step row to its step and a separator row to the step before
			// it. For example, row 5 gives step 2 and row 6 gives step 3.
			realPosition = position / 2;
		} else {
			realPosition = position;
		}
		oJourneyDetailedStep journeyDetailedStep = (oJourneyDetailedStep) Infos.get(realPosition);
		oJourneyDetailedSection journeyDetailedSection = (oJourneyDetailedSection) DB.getJourneyDetailedSection(journeyDetailedStep
				.getJourneyDetailedSectionId());
		oJourneyDetailed journeyDetailed = null;
		if (journeyDetailedSection != null) {
			journeyDetailed = (oJourneyDetailed) DB.getJourneyDetailed(journeyDetailedSection.getJourneyDetailedId());
		}
		if (journeyDetailed != null) {
			oJourney journey = (oJourney) DB.getJourney(journeyDetailed.getJourneyId());
			// Remains null when the current section is the last in the list, or when it is not
			// found in the list.
			oJourneyDetailedSection nextJourneyDetailedSection = null;
			List<oJourneyDetailedSection> sections = DB.getJourneysDetailedSectionByJourneyDetailedAsList(journeyDetailed.getId(), false);
			boolean found = false;
			// Sets found on the matching section, and then takes the section that comes right
			// after it in the database order.
			for (oJourneyDetailedSection detailedSection : sections) {
				if (detailedSection.getId() == journeyDetailedSection.getId()) {
					found = true;
				} else if (found) {
					nextJourneyDetailedSection = detailedSection;
					break;
				}
			}

			itemViewHandler.setIsForMap(isForMap);
			itemViewHandler.populateView(realPosition, Infos.size(), journey, journeyDetailedSection, nextJourneyDetailedSection, journeyDetailedStep);
		} else {
			// When the journey cannot be resolved, the handler's view is returned without being
			// filled in.
			return itemViewHandler.getConvertView();
		}

		return itemViewHandler.getConvertView();
	}

	public void setTracking(boolean isTracking) {
		if (!isTracking) {
			// Stopping tracking resets both markers to -1.
			incompletePosition = -1;
			lastPosition.setLatitude(-1);
			lastPosition.setLongitude(-1);
		}
	}

	private static class ViewHolder {
		public LinearLayout LLglobal;
		public TextView TVtext;
		public TextView TVtitle;
		public TextView TVtime;
		public AnimationDrawable animRealtime;
		public ImageView ivRealtime;
		public ImageView IVthermoTop;
		public ImageView IVthermoBottom;
		public ImageView IVDirectionIcon;
		public ImageView IVicon;
	}

}
