/*
 * Splits the flat applet list of an AppletsManager into consecutive titled sections shown in a
 * RecyclerView. setup builds the swipe and header/footer adapter chain over AppletsPanelAdapter,
 * and appendSection places a HeaderApplet at each section's start. Each Section stores its
 * header's absolute index as startPosition and its last applet's as endPosition. As a change
 * listener, the panel keeps these ranges in step with insertions, deletions and moves, then
 * rewrites the affected section's place flags and count in the applets' custom data. Section
 * methods turn section-relative indexes into manager indexes.
 */
package fr.ixsator.android_v2.applet.panel;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;

import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.ISignature;
import fr.ixsator.android_v2.applet.data.header.HeaderApplet;
import fr.ixsator.android_v2.applet.panel.action.AppletActionsSet;
import fr.ixsator.android_v2.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseAppletsPanel implements AppletsManager.ChangeListener {
    private static final String TAG = BaseAppletsPanel.class.getSimpleName();

    /**
     * Used by getSection; appending an existing id replaces this entry, while the earlier Section
     * stays in sections.
     */
    Map<String, Section> idToSection = new HashMap<>();
    /**
     * Sections cover consecutive index ranges, each starting one past the previous endPosition;
     * the insertion and deletion callbacks rely on this order.
     */
    List<Section> sections = new ArrayList<>(); //Ordered : 0 is at the top of the list

    private Context context;
    private AppletClicksManager clicksManager;
    private HeaderFooterRecyclerViewAdapter headerFooterAdapter;
    private AppletsPanelAdapter recyclerViewAdapter;
    private LinearLayoutManager layoutManager;
    private AppletsManager appletsManager;

    public BaseAppletsPanel(Context context, AppletsManager appletsManager, RecyclerView hostingView) {
        this.context = context;
        this.appletsManager = appletsManager;
        appletsManager.addChangeListener(this);

        setup(hostingView);
    }

    public HeaderFooterRecyclerViewAdapter getHeaderFooterAdapter() { return headerFooterAdapter; }

    protected AppletClicksManager getClicksManager() { return clicksManager; }

    protected AppletsPanelAdapter getPanelAdapter() { return recyclerViewAdapter; }

    private void setup(RecyclerView recyclerView) {
        final RecyclerViewSwipeManager recyclerViewSwipeManager = new RecyclerViewSwipeManager();

        //Header/Footer adaptation :
        clicksManager = new AppletClicksManager(context);
        recyclerViewAdapter = new AppletsPanelAdapter(context, appletsManager, clicksManager);
        layoutManager = new NpaLinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Wrap for header/footer support
        headerFooterAdapter = new HeaderFooterRecyclerViewAdapter(recyclerViewAdapter);
        // Adapter chain, outermost first: swipe wrapper, header/footer adapter,
        // AppletsPanelAdapter.
        recyclerView.setAdapter(recyclerViewSwipeManager.createWrappedAdapter(headerFooterAdapter));
        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));

        // NOTE:
        // The initialization order is very important! This order determines the priority of touch event handling.
        //
        // priority: TouchActionGuard > Swipe
        RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        // Vertical scroll gestures are intercepted while an item animation runs.
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(recyclerView);

        recyclerViewSwipeManager.attachRecyclerView(recyclerView);
    }

    public Section appendSection(String id, int titleId) {
        // A new section starts one past the last section's endPosition, or at 0 when it is the
        // first. Its endPosition starts at start - 1, so it covers nothing yet. Example: a
        // previous endPosition of 4 gives start 5 and end 4.
        Section section = new Section(id, ((sections.isEmpty()) ? 0 : sections.get(sections.size() - 1).endPosition + 1));
        sections.add(section);
        idToSection.put(id, section);

        // When the manager reports this header, onAppletInsertion matches the section by start
        // position and raises endPosition to startPosition, so a fresh section holds only its
        // header and counts zero applets.
        appletsManager.insertApplet(new HeaderApplet(titleId), section.startPosition, true);

        return section;
    }

    public Section getSection(String id) {
        return idToSection.get(id);
    }

    @Override
    public void onAppletChange(AppletsManager appletsManager, IApplet applet, int position) { /* no-op */ }

    @Override
    public DataPosition dataPosition() { return DataPosition.Adder; }

    @Override
    public void onAppletInsertion(AppletsManager appletsManager, IApplet applet, int position) {
        // Grows the first matching section by one and recomputes its flags, then shifts every
        // later section down by one. A HeaderApplet matches only a section starting at that exact
        // position; one inserted anywhere else changes no range.
        boolean elementInsertedSectionFound = false;
        for (Section section : sections) {
            if (elementInsertedSectionFound) {
                Logger.getLogger().d(TAG, "Shifting +1 section " + section.id);
                section.startPosition++;
                section.endPosition++;
            } else {
                if (applet instanceof HeaderApplet) { //Inserted position correspond to a new appended section start position
                    if (position == section.startPosition) {
                        elementInsertedSectionFound = true;
                        section.endPosition++;
                        section.updateAppletsSituations();
                    }
                } else if (position >= section.startPosition && position <= section.endPosition + 1) {
                    elementInsertedSectionFound = true;
                    section.endPosition++;
                    section.updateAppletsSituations();
                }
            }
        }
    }

    @Override
    public void onAppletDeletion(AppletsManager appletsManager, IApplet applet, int position) {
        // The section whose range holds the position, header included, shrinks by one and gets its
        // flags recomputed, and later sections move up by one. A position outside all ranges
        // changes nothing.
        boolean elementRemovedSectionFound = false;
        for (Section section : sections) {
            if (elementRemovedSectionFound) {
                Logger.getLogger().d(TAG, "Shifting -1 section " + section.id);
                section.startPosition--;
                section.endPosition--;
            } else if (position >= section.startPosition && position <= section.endPosition) {
                elementRemovedSectionFound = true;
                section.endPosition--;
                section.updateAppletsSituations();
            }
        }
    }

    @Override
    public void onAppletMove(AppletsManager appletsManager, IApplet applet, int prevPosition, int newPosition) {
        //A move action is supposed to be a removal and an insertion directly after
        onAppletDeletion(appletsManager, applet, prevPosition);
        // Replayed as an insertion at newPosition - 1, which by the endPosition + 1 rule joins the
        // section that contains or ends just before that index.
        onAppletInsertion(appletsManager, applet, newPosition - 1);

        layoutManager.scrollToPosition(newPosition);
    }

    /**
     * Returning false from supportsPredictiveItemAnimations turns off predictive item animations;
     * only the single-context constructor is used here.
     */
    private static class NpaLinearLayoutManager extends LinearLayoutManager {
        public NpaLinearLayoutManager(Context context) {
            super(context);
        }

        public NpaLinearLayoutManager(Context context,
                                      int orientation,
                                      boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public NpaLinearLayoutManager(Context context,
                                      AttributeSet attrs,
                                      int defStyleAttr,
                                      int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    protected AppletsManager getAppletsManager() {
        return appletsManager;
    }

    /**
     * Returns the first section whose range, header included, holds the applet's position, or null
     * when none does.
     */
    protected Section getOwningSection(IApplet applet) {
        for (Section section : sections) {
            if (    applet.getPosition() >= section.startPosition
                    && applet.getPosition() <= section.endPosition)
                return section;
        }

        return null;
    }

    /**
     * endPosition - startPosition is the number of applets after the header. Example: start 5 and
     * end 8 mean a header at 5 and applets at 6, 7 and 8, a count of 3.
     */
    public class Section {
        String id;
        int startPosition;
        int endPosition;
        private AppletActionsSet defaultActionsSet;

        Section(String id, int position) {
            startPosition = position;
            endPosition = position -1;
            this.id = id;
        }

        public Section startBulkInsertions() {
            appletsManager.startBulkInsertions();
            return this;
        }

        public Section commitBulkInsertions(boolean refreshData) {
            appletsManager.commitBulkInsertions(refreshData);
            return this;
        }

        public Section addApplet(IApplet applet) {
            // The relative index endPosition + 1 - startPosition becomes absolute endPosition + 1,
            // right after the last applet. Example: start 5 and end 8 pass 4 and insert at 9.
            return insertApplet(applet, (endPosition + 1 - startPosition), true);
        }

        /**
         * position counts from the header (0 is the header's slot, 1 the first applet), unlike
         * getAppletAt. The default actions set is stored even when it was never set, and is then
         * null.
         */
        public Section insertApplet(IApplet applet, int position, boolean refreshData) {
            appletsManager.insertApplet(applet, startPosition + position, refreshData);
            applet.getCustomData().put("actionsSetKey", defaultActionsSet);

            return this;
        }

        public Section removeApplet(IApplet applet) {
            // Removes by the applet's current manager position, without checking that the applet
            // belongs to this section.
            appletsManager.removeApplet(applet.getPosition());
            return this;
        }

        public int getAppletsCount() { //Section limits not taken into account
            Logger.getLogger().d(TAG, id + " section count(" + startPosition + "," + endPosition + ") = " + (endPosition - startPosition));
            return endPosition - startPosition;
        }

        public IApplet getAppletAt(int position) {
            // Index 0 is the first applet here, while indexOfApplet counts the header as 0 and so
            // returns one more for the same applet.
            return appletsManager.getApplet(startPosition + position + 1); //+1 to skip the section header
        }

        public int indexOfApplet(ISignature signature) {
            // Scans from the header through the last applet, so a header match gives 0; -1 means
            // no signature matched.
            for (int position = startPosition; position <= endPosition; position++) {
                if (appletsManager.getApplet(position).getSignature().equals(signature))
                    return (position - startPosition); //-startPosition to return the applet position inside the section (not in the appletsManager)
            }

            return -1;
        }

        public int indexOfApplet(IApplet applet) {
            return ( (applet.getPosition() >= startPosition
                              && applet.getPosition() <= endPosition)
                ? (applet.getPosition() - startPosition) : -1);
        }

        public Section scrollToPosition(int position) {
            layoutManager.scrollToPosition(startPosition + position);
            return this;
        }

        public Section refreshData() {
            Collection<Integer> positions = new ArrayList<>();

            // Covers the applets only, leaving out the header; an empty section passes an empty
            // collection.
            for (int i = startPosition + 1; i <= endPosition; i++)
                positions.add(i);

            appletsManager.refreshData(positions);
            return this;
        }

        protected void setDefaultActionsSet(AppletActionsSet defaultActionsSet) {
            this.defaultActionsSet = defaultActionsSet;
        }

        public Section clear() {
            // Goes from the last applet back to the one after the header, so no removal shifts an
            // index still to be removed; the header stays.
            for (int i = endPosition; i > startPosition; i--)
                appletsManager.removeApplet(i);

            return this;
        }

        private void clearPositionFlags(int position) {
            appletsManager.getApplet(position).getCustomData().put(AppletPanelSituation.PANEL_SITUATION_KEY, 0);
        }

        /**
         * With combine the flag is ORed into the stored value, or 0 if none is stored; otherwise
         * it overwrites the value. Example: TOP (1), then BOTTOM combined, gives 5.
         */
        private void setPositionFlag(int position, AppletPanelSituation.PositionInSection flag, boolean combine) {
            int value = 0;
            if (combine) {
                Integer v = (Integer) appletsManager.getApplet(position).getCustomData().get(AppletPanelSituation.PANEL_SITUATION_KEY);
                if (v != null)
                    value = v;
            }
            appletsManager.getApplet(position).getCustomData().put(AppletPanelSituation.PANEL_SITUATION_KEY, value | flag.getValue());
        }

        /**
         * For three applets this yields TOP (1), MIDDLE (2) and BOTTOM (4); a lone applet gets
         * TOP, BOTTOM and SINGLE, which is 13.
         */
        private void updateAppletsSituations() {
            int i;
            for (i = startPosition + 1; i <= endPosition; i++) {
                // Clearing first makes the later combined writes start from 0 for every applet.
                clearPositionFlags(i);
                appletsManager.getApplet(i).getCustomData().put(AppletPanelSituation.PANEL_SECTION_ID_KEY, id);
            }

            if (endPosition >= startPosition + 1) {
                setPositionFlag(startPosition + 1, AppletPanelSituation.PositionInSection.TOP_OF_SECTION, false);
                Logger.getLogger().d(TAG, "Set as section start applet(" + (startPosition + 1) + " = " + appletsManager.getApplet(startPosition + 1));
                for (i = startPosition + 2; i < endPosition; i++)
                    setPositionFlag(i, AppletPanelSituation.PositionInSection.MIDDLE_OF_SECTION, false);
            }

            // Combined so that a lone applet keeps TOP; in an empty section endPosition equals
            // startPosition, so the header itself gets this flag.
            setPositionFlag(endPosition, AppletPanelSituation.PositionInSection.BOTTOM_OF_SECTION, true);

            if (endPosition == startPosition + 1)
                setPositionFlag(endPosition, AppletPanelSituation.PositionInSection.SINGLE, true);

            // The header carries the applet count, itself excluded, and only the header position
            // is passed to refreshData.
            appletsManager.getApplet(startPosition).getCustomData().put(AppletPanelSituation.PANEL_SECTION_COUNT_KEY, getAppletsCount());
            Logger.getLogger().d(TAG, "Set section count on " + startPosition + "=" + getAppletsCount());
            appletsManager.refreshData(startPosition);
        }
    }
}
