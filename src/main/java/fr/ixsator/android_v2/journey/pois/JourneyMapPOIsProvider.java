/*
 * Ties the journey map to its point-of-interest handlers, one for stops and one for disruptions.
 * On construction it builds the handlers and hands each configured layer to the handler of its
 * family. Callers then add section types per family and set the polyline/section type pairs.
 * drawPOIs feeds every pair to each handler and then asks each one to place its markers on the
 * map.
 */
package fr.ixsator.android_v2.journey.pois;

import android.content.Context;
import android.util.Pair;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.journey.mapsection.SectionType;
import fr.ixsator.android_v2.map.ProximityFamily;
import fr.ixsator.android_v2.map.ProximityLayerType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JourneyMapPOIsProvider {

    /**
     * One handler per family; layers and section types of a family with no entry are ignored.
     */
    Map<ProximityFamily, LayerFamilyHandler> familyToHandler = new HashMap<>();

    private Context context;
    private GoogleMap googleMap;
    private List<Pair<Polyline, String>> plineSectiontypePairs;

    public JourneyMapPOIsProvider(Context context, GoogleMap googleMap) {
        this.context = context;
        this.googleMap = googleMap;
        // Handlers must exist before dispatchLayers looks them up by family.
        registerHandlers();
        dispatchLayers();
    }

    /**
     * Must be set before drawPOIs, which iterates this list.
     */
    public void setPlineSectiontypePairs(List<Pair<Polyline, String>> plineSectiontypePairs) {
        this.plineSectiontypePairs = plineSectiontypePairs;
    }

    private void registerHandlers() {
        familyToHandler.put(ProximityFamily.STOPS, new StopLayerFamilyHandler(context));
        familyToHandler.put(ProximityFamily.DISRUPTIONS, new DisruptionsEventLayerFamilyHandler(context));
    }

    private void dispatchLayers() {
        String[] layersSeeds = context.getResources().getStringArray(R.array.mapproximity_layers);
        for (String s : layersSeeds) {
            // Get the layer
            ProximityLayerType pLayerType = ProximityLayerType.fromStringSeed(context, s);
            // Get the handler for this layer type
            LayerFamilyHandler handler = familyToHandler.get(pLayerType.getFamily());
            // If we found a handler
            if (handler != null) {
                // Register the layer
                handler.addLayer(pLayerType);
            }
        }
    }

    public void addPOIfamilyForSectionType(ProximityFamily family, SectionType sectionType) {
        LayerFamilyHandler handler = familyToHandler.get(family);
        if (handler != null) {
            handler.addSectionType(sectionType);
        }
    }

    private void processPolylines() {
        for (LayerFamilyHandler handler : familyToHandler.values()) {
            // Polylines are reset before the pairs are fed again, so a repeated drawPOIs does not
            // keep the previous list; each handler keeps only pairs of its own section types.
            handler.resetPolylines();
            for (Pair<Polyline, String> plineSectionTypePair : plineSectiontypePairs) {
                handler.processPolylines(plineSectionTypePair.first, SectionType.fromName(plineSectionTypePair.second));
            }
        }
    }

    public void drawPOIs() {
        // Polylines are processed for all handlers before any markers are created.
        processPolylines();
        for (LayerFamilyHandler handler : familyToHandler.values()) {
            handler.createMarkers(googleMap);
        }
    }

    public interface LayerFamilyHandler {
        ProximityFamily getHandledFamily();

        void addSectionType(SectionType sectionType);

        void addLayer(ProximityLayerType layer);

        void resetPolylines();

        void processPolylines(Polyline pline, SectionType sectionType);

        void createMarkers(GoogleMap googleMap);
    }
}
