/*
 * Drops chosen accessibility event types before they leave a view. addEvents registers event type
 * codes, clearEvents forgets them all, and sendAccessibilityEvent passes an event on to the
 * default delegate behaviour only when its type is not registered, logging whether it was
 * forwarded or filtered.
 */
package fr.ixsator.android_v2.accessibility;

import android.view.View;

import fr.ixsator.android_v2.log.Logger;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Filter accessibility events for a view' delegates.
 */
public class AccessibilityEventsFilter extends View.AccessibilityDelegate {

    private static final String TAG = AccessibilityEventsFilter.class.getSimpleName();

    /**
     * Duplicates are kept but change nothing; an empty list forwards every event.
     */
    private Collection<Integer> filteredEvents = new ArrayList<Integer>();

    public void addEvents(int... filteredEvents) {
        for (int filteredEvent : filteredEvents)
            this.filteredEvents.add(filteredEvent);
    }

    public void clearEvents() {
        filteredEvents.clear();
    }

    @Override public void sendAccessibilityEvent(View host, int eventType)
    {
        if (!filteredEvents.contains(eventType)) {
            super.sendAccessibilityEvent(host, eventType);
            Logger.getLogger().d(TAG, "Forwarded accessibility event: " + eventType);
        }
        else {
            Logger.getLogger().d(TAG, "Filtered accessibility event: " + eventType);
        }
    }
}
