/*
 * Receives the outcome of an offers load: either the offers, or a failure with the device-check
 * result and a message.
 */
package org.welnodex;

import java.util.List;

/**
 * Answer of WelnoDex.loadOffers. A failure carries the device check's result, or null when the
 * device passed and the offers could not be loaded.
 */
public interface OnOffersLoadListener {

    void onOffersLoaded(List<PromoteApp> offers);

    void onOffersFailedToLoad(DeviceValidationResult validationResult, String message);
}
