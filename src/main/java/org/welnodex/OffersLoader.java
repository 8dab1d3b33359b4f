/*
 * Picks the country for the offers request, then requests the offers asynchronously. When
 * DeviceInfo says to detect by IP, an IP-info call runs first and its IpInfoCallback carries the
 * flow on. Otherwise the stored country goes straight to loadOffers, whose OffersResponseCallback
 * answers the listener.
 */
package org.welnodex;

import android.content.Context;

/**
 * Loads the offers for the saved params: first the country by IP when the server asked for it,
 * then the offers of that country, signed with the device id.
 */
class OffersLoader {

    static void load(Context context, OnOffersLoadListener listener) {
        if (DeviceInfo.isDetectCountryByIp(context)) {
            ApiClient.getInstance(context)
                    .getStatsService()
                    .fetchIpInfo()
                    .enqueue(new IpInfoCallback(context, listener));
        } else {
            loadOffers(context, DeviceInfo.getCountry(context), listener);
        }
    }

    static void loadOffers(Context context, String country, OnOffersLoadListener listener) {
        // The nonce signed into signedRequest must be the one sent with it; making a second nonce
        // would leave the two out of step.
        String nonce = RequestSigner.nonce();
        String signedRequest = RequestSigner.signDevice(context, nonce);

        ApiClient.getInstance(context)
                .getOfferService()
                .getOffers(signedRequest, nonce, country)
                .enqueue(new OffersResponseCallback(context, listener));
    }
}
