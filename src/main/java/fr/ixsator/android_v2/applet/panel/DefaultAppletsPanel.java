/*
 * Builds an applets panel with a favorites section and an around-you section, and in its
 * constructors wires each section's actions, the click processors and the view-holder classes.
 * Favorites rows can move down, move up or be deleted, and around-you rows can be moved into
 * favorites. refreshAroundYouSection rebuilds around-you from a new list, drops applets already in
 * favorites and records the kept signatures in order. removeAppletFromFavorites uses that record
 * to put a deleted favorite back near its former around-you slot. Both constructors set the
 * timeouts and build the sections before registering anything.
 */
package fr.ixsator.android_v2.applet.panel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.panel.action.AppletAction;
import fr.ixsator.android_v2.applet.panel.action.AppletActionsSet;
import fr.ixsator.android_v2.applet.panel.clickprocessor.BikeStationMapOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.clickprocessor.IAppletClickProcessor;
import fr.ixsator.android_v2.applet.panel.clickprocessor.JourneyFormOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.clickprocessor.NextSchedulesMapOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.clickprocessor.ParkingMapOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.viewholder.BikeStationViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.HeaderViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.JourneyViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.PTTransitViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.ParkingViewHolder;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Default implementation for the applets panel without exposing the recycler view to the activity (other than its presence in the layout).
 */
public class DefaultAppletsPanel extends BaseAppletsPanel {

	// region sections ids
	public static final String AROUND_YOU_SECTIONID = "AroundYou";
	public static final String MY_FAVORITES_SECTIONID = "MyFavorites";
	/**
	 * Both timeouts are set from integer resources by initTimeouts, which each around-you refresh
	 * calls again.
	 */
	private int timeout_connect;
	private int timeout_read;
	// endregion

	public static final String TAG = DefaultAppletsPanel.class.getSimpleName();

	/**
	 * Registers the built-in click processors and view holders for the header, public-transport,
	 * parking, bike-station and journey types.
	 */
	public DefaultAppletsPanel(Context context, AppletsManager appletsManager, RecyclerView recyclerView) {
		super(context, appletsManager, recyclerView);

		initTimeouts();
		buildSections();
		registerDefaultClickProcessors();
		registerDefaultViewHoldersImplementations();
	}

	/**
	 * Same setup as the default constructor, but registers only the given processors and
	 * type-to-holder pairs instead of the built-in ones. Both lists are iterated directly, so they
	 * must be non-null.
	 */
	public DefaultAppletsPanel(Context context, AppletsManager appletsManager, RecyclerView recyclerView, List<IAppletClickProcessor> listClick, List<Pair<IApplet.Type, Class>> listViewHolder) {
		super(context, appletsManager, recyclerView);

		initTimeouts();
		buildSections();

		for (IAppletClickProcessor clickProcessor : listClick) {
			registerClickProcessor(clickProcessor);
		}
		for (Pair<IApplet.Type, Class> pair : listViewHolder) {
			registerViewHoldersImplementations(pair.first, pair.second);
		}

	}

	/**
	 * Builds the sections of the applets panel.
	 * Called in the constructor before the other registrations, as they might need sections to exist already.
	 */
	private void buildSections() {
		// Move down is offered at the top or middle of the section, move up at the bottom or
		// middle, and delete at any position.
		appendSection(MY_FAVORITES_SECTIONID, R.string.myfavorites_appletheader_title)
				.setDefaultActionsSet(new AppletActionsSet(4,
						new AppletAction(R.drawable.tri_b_color, R.string.appletaction_move_down, new AppletAction.Runnable() {
							@Override
							public void run(IApplet targetApplet) {
                                Logger.getLogger().d(TAG, "Move down applet at position : " + targetApplet.getPosition());
                                // Moves only while the applet sits before the section's
                                // endPosition. For example, with endPosition 5 an applet at 4
                                // moves to 5, but one at 5 stays.
                                if (targetApplet.getPosition() < getOwningSection(targetApplet).endPosition) {
                                    getAppletsManager().moveApplet(targetApplet.getPosition(), targetApplet.getPosition() + 1);
                                }
							}
						},
								AppletPanelSituation.PositionInSection.TOP_OF_SECTION.getValue()
										| AppletPanelSituation.PositionInSection.MIDDLE_OF_SECTION.getValue()),
						new AppletAction(R.drawable.tri_c_color, R.string.appletaction_move_up, new AppletAction.Runnable() {
							@Override
							public void run(IApplet targetApplet) {
                                Logger.getLogger().d(TAG, "Move up applet at position : " + targetApplet.getPosition());
                                // Moves only when the result stays at or after startPosition + 1.
                                // For example, with startPosition 0 an applet at 2 moves to 1, but
                                // one at 1 stays.
                                if (targetApplet.getPosition() > getOwningSection(targetApplet).startPosition + 1) {
                                    getAppletsManager().moveApplet(targetApplet.getPosition(), targetApplet.getPosition() - 1);
                                }
							}
						},
								AppletPanelSituation.PositionInSection.BOTTOM_OF_SECTION.getValue()
										| AppletPanelSituation.PositionInSection.MIDDLE_OF_SECTION.getValue()),
						new AppletAction(R.drawable.ic_remove, R.string.appletaction_delete, new AppletAction.Runnable() {
							@Override
							public void run(IApplet targetApplet) {
                                removeAppletFromFavorites(targetApplet);
							}
						},
								AppletPanelSituation.PositionInSection.ANY.getValue())
				));


		// The single around-you action works at any position: it removes the applet from its
		// owning section, inserts it into favorites at index 1 and scrolls to position 1.
		appendSection(AROUND_YOU_SECTIONID, R.string.nearesttransport_appletheader_title)
				.setDefaultActionsSet(new AppletActionsSet(3, new AppletAction(R.drawable.ic_action_favorite, R.string.appletaction_add_to_favorites, new AppletAction.Runnable() {
					@Override
					public void run(IApplet targetApplet) {
						// remove from around you
						getOwningSection(targetApplet).removeApplet(targetApplet);
						// and insert in my favorites applets
						getSection(MY_FAVORITES_SECTIONID).insertApplet(targetApplet, 1, false).scrollToPosition(1);
					}
				},
						AppletPanelSituation.PositionInSection.ANY.getValue())));

	}

	/**
	 * Registers the default click processors for the known applets.
	 */
	private void registerDefaultClickProcessors() {
		getClicksManager().registerClickProcessor(new JourneyFormOpenerClickProcessor());
		getClicksManager().registerClickProcessor(new ParkingMapOpenerClickProcessor());
		getClicksManager().registerClickProcessor(new BikeStationMapOpenerClickProcessor());
		getClicksManager().registerClickProcessor(new NextSchedulesMapOpenerClickProcessor());
	}

	/**
	 * Lets callers add a processor after construction; it forwards straight to the clicks manager.
	 */
	public void registerClickProcessor(IAppletClickProcessor appletClickProcessor) {
		getClicksManager().registerClickProcessor(appletClickProcessor);
	}

	/**
	 * Registers the default implementations for the known applets view holders.
	 */
	private void registerDefaultViewHoldersImplementations() {
		getPanelAdapter().registerHolderImplementation(IApplet.Type.HEADER, HeaderViewHolder.class);
		getPanelAdapter().registerHolderImplementation(IApplet.Type.PTTRANSIT, PTTransitViewHolder.class);
		getPanelAdapter().registerHolderImplementation(IApplet.Type.PARKING, ParkingViewHolder.class);
		getPanelAdapter().registerHolderImplementation(IApplet.Type.BIKESTATION, BikeStationViewHolder.class);
		getPanelAdapter().registerHolderImplementation(IApplet.Type.JOURNEY, JourneyViewHolder.class);
	}

    /**
     * Maps an applet type to a view-holder class on the panel adapter, using the same call as the
     * built-in registrations.
     */
    public void registerViewHoldersImplementations(IApplet.Type appletType, Class viewHolder){
        getPanelAdapter().registerHolderImplementation(appletType, viewHolder);
    }

	// - - - - - - - - - - - - - - - - - - - - -
	// region Dataflow methods
	// - - - - - - - - - - - - - - - - - - - - -
	// Manages inserting / removing applets that are initially around you when added to my favorites or reverting the process
	private List<ISignature> aroundYouAppletsSignatures = new ArrayList<>();

	/**
	 * Takes the applet's index in the recorded signatures, adds one, then subtracts one for each
	 * earlier recorded applet no longer in around-you. For example, with recorded [A, B, C, D],
	 * removing C gives 2 + 1 = 3, or 2 if B has since moved to favorites. An unrecorded signature
	 * yields -1, which the caller treats as no reinsertion.
	 */
	private int indexOfAroundYouSectionInsertion(IApplet replacedApplet) {
		int indexInSignatures = aroundYouAppletsSignatures.indexOf(replacedApplet.getSignature());
		int targetInAroundYou = indexInSignatures;
		if (indexInSignatures != -1) {
			targetInAroundYou++;
			// take account of applets moved to "my favorites"

			Section aroundYou = getSection(AROUND_YOU_SECTIONID);
			for (int i = 0; i < indexInSignatures; i++) {
				if (aroundYou.indexOfApplet(aroundYouAppletsSignatures.get(i)) == -1) {
					// the previous applet doesn't exist anymore in around you.
					targetInAroundYou--;
				}
			}
		}
		return targetInAroundYou;
	}

	public void removeAppletFromFavorites(IApplet appletToRemove) {
        Logger.getLogger().d(TAG, "Remove applet at position : " + appletToRemove.getPosition());
		// The applets manager removes by current position. Reinsertion below is skipped for
		// applets never recorded in around-you.
		getAppletsManager().removeApplet(appletToRemove.getPosition());
		int targetInAroundYou = indexOfAroundYouSectionInsertion(appletToRemove);
		if (targetInAroundYou != -1) {
			getSection(AROUND_YOU_SECTIONID).insertApplet(appletToRemove, targetInAroundYou, false);
			Logger.getLogger().d(TAG, "Deleted favorite " + appletToRemove + " inserted back in around you section at " + targetInAroundYou);
		}
	}

	/**
	 * Resets the AroundYou section of the applets panel in order to prepare its refresh.
	 */
	public void resetAroundYouSection(List<IApplet> appletsList) {
		// Leaves the section empty and in bulk-insertion mode, the same state
		// refreshAroundYouSection reaches before it adds applets.
		Section aroundYou = getSection(AROUND_YOU_SECTIONID);

		// clear the list and nested sections
		aroundYou.clear();
		aroundYouAppletsSignatures.clear();

		// start the bulk insertion
		aroundYou.startBulkInsertions();
	}

	public void refreshMyFavoritesSection() {
		Section myFavorites = getSection(MY_FAVORITES_SECTIONID);

		// refresh data
		myFavorites.refreshData();
	}

	/**
	 * Clears the section and the recorded signatures and re-chooses the timeouts. It then drops
	 * applets whose signature is already in favorites and adds the rest in their original order
	 * within one bulk insertion. appletsList is rewritten in place to hold only the kept applets.
	 * For example, [A, B, C] with B in favorites leaves [A, C] in the list and the section, with
	 * signatures [A, C] recorded.
	 */
	public void refreshAroundYouSection(List<IApplet> appletsList) {

		// To filter only if applet is already in favorites section

		Collection<ISignature> favoriteAppletsSignatures = new ArrayList<>();
		Section myFavorites = getSection(MY_FAVORITES_SECTIONID);
		for (int i = 0; i < myFavorites.getAppletsCount(); i++)
			favoriteAppletsSignatures.add(myFavorites.getAppletAt(i).getSignature());

		Section aroundYou = getSection(AROUND_YOU_SECTIONID);

		// clear the list and nested sections
		aroundYou.clear();
		aroundYouAppletsSignatures.clear();

		// start the bulk insertion
		aroundYou.startBulkInsertions();

		// checkedApplets is a shared field, so it is emptied here to drop applets kept by an
		// earlier refresh.
		checkedApplets.clear();

		// To reinit timeout state and choose the correct one
		initTimeouts();


		for (IApplet applet : appletsList) {

			// Membership is tested by signature, so a different applet object with the same
			// signature is still filtered out.
			if (myFavorites.indexOfApplet(applet.getSignature()) == -1) {
				checkedApplets.add(applet);
			} else {
				Logger.getLogger().d(TAG, "Applet " + applet + " filtered as already in favorites");
            }
        }

		// Updated position
		appletsList.clear();

        // Signatures are recorded in insertion order, which indexOfAroundYouSectionInsertion
        // relies on to compute positions.
        for (IApplet item : checkedApplets) {
			// Update list for position
			appletsList.add(item);

			// add the checked applet to the adapter
			aroundYou.addApplet(item);

			// update signatures
            aroundYouAppletsSignatures.add(item.getSignature());
        }

		aroundYou.commitBulkInsertions(true);

		// The footer is shown only when at least one applet remains after filtering.
		getHeaderFooterAdapter().showFooter(!appletsList.isEmpty());

	}


	/**
	 * Uses the wifi resources when a stored state exists and its data equals 2. Otherwise it uses
	 * the 3g ones, including when no state is stored.
	 */
	public void initTimeouts() {
		oState currentState = (oState) G.app.getDB().getState();
		if (currentState != null && currentState.getData() == 2) {
			timeout_connect = G.app.context.getResources().getInteger(R.integer.timeout_http_connect_wifi);
			timeout_read = G.app.context.getResources().getInteger(R.integer.timeout_http_read_wifi);
		} else {
			timeout_connect = G.app.context.getResources().getInteger(R.integer.timeout_http_connect_3g);
			timeout_read = G.app.context.getResources().getInteger(R.integer.timeout_http_read_3g);
		}
	}


	// <editor-fold panel="filters">
	// # Filters ....
	final List<IApplet> checkedApplets = new ArrayList<>();

	/**
	 * Adds the applet to the list for each line stop of its stop matching its line and direction.
	 * @param checkedApplets List to add applet to
	 */
	public void checkPTTransitApplet(IApplet pApplet, List<IApplet> checkedApplets) {
		// The cast throws ClassCastException for any applet that is not a PTTransitApplet, so
		// callers must pass only that type.
		PTTransitApplet applet = (PTTransitApplet) pApplet;

		List<oLineStop> lineStops = G.app.getDB().getLineStopsForStop(applet.getSignature().getStopId());
		for (oLineStop ls : lineStops) {
			// A match also needs getFirst() below 2. Ids are compared with ==.
			if (ls.getLineId() == applet.getSignature().getLineId() && ls.getFirst() < 2 && ls.getDirection() == applet.getSignature().getDirectionId()) {
				checkedApplets.add(pApplet);
			}
		}
	}
	// </editor-fold panel="filters">


}
