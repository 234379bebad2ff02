/*
 * Creates one map handler per journey section, keyed by section number, and routes Google Maps
 * info-window requests to the handler that owns the marker. Managers sit in a static registry
 * keyed by the id that newManager hands out, so other components can reach one through
 * managerForId until dropManagerForId removes it. Section handlers and crowd-sourcing handlers are
 * kept in separate maps. The marker lookup across both maps is built lazily on the first
 * info-window request.
 */
package fr.ixsator.android_v2.journey;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.model.Marker;

import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapDefaultCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.crowdsourcing.JourneyMapPrivateTransportCrowdSourcingHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapAllSectionHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapDefaultSectionHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapLegSectionHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapODHandler;
import fr.ixsator.android_v2.journey.mapsection.JourneyMapPTSectionHandler;
import fr.ixsator.android_v2.maptool.CustomInfoWindowAdapter;
import fr.ixsator.android_v2.maptool.CustomMarker;
import fr.ixsator.android_v2.maptool.actions.BalloonAction;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;

import java.util.HashMap;
import java.util.Map;

public class JourneyMapSectionManager implements CustomInfoWindowAdapter {
    /**
     * An entry keeps its manager, and that manager's context, reachable until dropManagerForId
     * removes it.
     */
    private static Map<Integer,JourneyMapSectionManager> managers = new HashMap<>();
    /**
     * newManager pre-increments this, so the first id is 1 and 0 is never handed out.
     */
    private static int nextManagerId = 0;

    private int id;
    private Context context;
    private BalloonAction[] stopActions;
    private Map<Integer,JourneyMapSectionHandler> handlers = new HashMap<>();
    private Map<Integer,JourneyMapCrowdSourcingHandler> csHandlers = new HashMap<>();

    /**
     * Caches from marker id to section number, null until the first lookup and never reset after
     * that.
     */
    private Map<String,Integer> marker2owningHandler = null;
    private Map<String,Integer> marker2owningCsHandler = null;

    //
    // CustomInfoWindowAdapter methods
    //
    @Override
    public View getInfoContents(Marker m) {
        // A marker that no handler owns yields null here and in the two methods below.
        CustomInfoWindowAdapter handler = getHandlerOwningMarker(m);
        return handler != null ? handler.getInfoContents(m) : null;
    }

    @Override
    public View getInfoWindow(Marker m) {
        CustomInfoWindowAdapter handler = getHandlerOwningMarker(m);
        return handler != null ? handler.getInfoWindow(m) : null;
    }

    @Override
    public CustomMarker getCustomMarker(Marker m) {
        CustomInfoWindowAdapter handler = getHandlerOwningMarker(m);
        return handler != null ? handler.getCustomMarker(m) : null;
    }

    private JourneyMapSectionManager(int id, Context context, BalloonAction[] stopActions) {
        this.id = id;
        this.context = context;
        this.stopActions = stopActions;
    }

    public static JourneyMapSectionManager newManager(Context context, BalloonAction[] stopActions) {
        JourneyMapSectionManager m = new JourneyMapSectionManager(++nextManagerId, context, stopActions);
        managers.put(m.getId(), m);
        return m;
    }

    public static JourneyMapSectionManager managerForId(int id) {
        return managers.get(id);
    }

    public static void dropManagerForId(int id) {
        managers.remove(id);
    }

    public int getId() {
        return id;
    }

    /**
     * Both maps are built once from the handlers and markers present at the first call, so
     * handlers registered or markers added later are not found. For the same marker id, section
     * handlers take precedence over crowd-sourcing handlers.
     */
    private CustomInfoWindowAdapter getHandlerOwningMarker(Marker m) {
        if (marker2owningHandler == null) {
            marker2owningHandler = new HashMap<>();

            for(Map.Entry<Integer,JourneyMapSectionHandler> entry : handlers.entrySet()) {
                for(Marker marker : entry.getValue().getMarkers()) {
                    marker2owningHandler.put(marker.getId(), entry.getKey());
                }
            }
        }
        if (marker2owningCsHandler == null) {
            marker2owningCsHandler = new HashMap<>();

            for(Map.Entry<Integer,JourneyMapCrowdSourcingHandler> entry : csHandlers.entrySet()) {
                for(Marker marker : entry.getValue().getMarkers()) {
                    marker2owningCsHandler.put(marker.getId(), entry.getKey());
                }
            }
        }

        CustomInfoWindowAdapter adapter;
        Integer sectionNr = marker2owningHandler.get(m.getId());
        if (sectionNr == null) {
            sectionNr = marker2owningCsHandler.get(m.getId());
            adapter = sectionNr == null ? null : csHandlers.get(sectionNr);
        } else {
            adapter = handlers.get(sectionNr);
        }

        return adapter;
    }
    
    public JourneyMapSectionHandler handlerForSection(oJourneyDetailedSection section, oJourneyDetailedSection previous, oJourneyDetailedSection next, int sectionNumber) {
        JourneyMapSectionHandler handler;

        String mode = section.getTransportMode();
        // The mode must be non-null. WALK, BICYCLE, PRIVATE_VEHICLE and TOD get the leg handler;
        // any other mode gets JourneyMapPTSectionHandler when lineId is positive, for example 12,
        // and the default handler when it is 0.
        if (mode.equals("WALK") || mode.equals("BICYCLE") || (mode.equals("PRIVATE_VEHICLE") || mode.equals("TOD")))
            handler = new JourneyMapLegSectionHandler(context);
        else if (section.getLineId() > 0)
            handler = new JourneyMapPTSectionHandler(context);
        else
            handler = new JourneyMapDefaultSectionHandler(context);

        handler.init(previous, section, next, stopActions);
        // Putting a handler under an existing section number replaces the earlier one.
        handlers.put(sectionNumber, handler);

        return handler;
    }

    public JourneyMapSectionHandler handlerForODSection(oJourneyDetailedSection lastSection, oJourneyDetailedSection previous, int sectionNumber) {
        JourneyMapSectionHandler handler = new JourneyMapODHandler(context);

        // The OD handler gets the last section as its current section and no next section.
        handler.init(previous, lastSection, null, stopActions);
        handlers.put(sectionNumber, handler);

        return handler;
    }

    public JourneyMapSectionHandler handlerForAllSections(int sectionNumber) {
        JourneyMapSectionHandler handler = new JourneyMapAllSectionHandler(context);

        handler.init(null, null, null, stopActions);
        handlers.put(sectionNumber, handler);

        return handler;
    }

    public JourneyMapSectionHandler handlerForSectionNumber(int sectionNumber) {
        return handlers.get(sectionNumber);
    }
    
    public int getHandlersCount() {
    	return handlers.size();
    }

    public JourneyMapCrowdSourcingHandler crowdSourcingHandlerForSection(oJourneyDetailedSection section, int sectionNumber) {
        JourneyMapCrowdSourcingHandler handler;
        String mode = section.getTransportMode();
        // Unlike handlerForSection, TOD is not in this list, so it gets the default crowd-sourcing
        // handler.
        if ((mode.equals("PRIVATE_VEHICLE") || mode.equals("WALK")) || mode.equals("BICYCLE"))
            handler = new JourneyMapPrivateTransportCrowdSourcingHandler(context);
        else
            handler = new JourneyMapDefaultCrowdSourcingHandler(context);

        csHandlers.put(sectionNumber, handler);

        return handler;
    }
}
