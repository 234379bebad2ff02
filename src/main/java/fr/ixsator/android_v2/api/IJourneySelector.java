package fr.ixsator.android_v2.api;

/**
 * Marque les écrans qui permettent de choisir un itinéraire (départ/arrivée).
 * Les extras échangés entre ces écrans sont nommés
 * "fr.ixsator.android_v2.api.IJourneySelector.EXTRA_..." (EXTRA_JOURNEY_ID, EXTRA_JOURNEYDETAILED_ID,
 * EXTRA_JOURNEY_SELECT_TYPE, EXTRA_SELECTION_EXTRA_INFOS, EXTRA_FROM_JOURNEY_SELECT...).
 */
public interface IJourneySelector {
}
