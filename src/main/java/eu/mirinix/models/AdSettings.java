/*
 * Ad configuration from the server: network names as strings for interstitials, offer
 * interstitials and banners, plus two on/off switches.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class AdSettings {

    /**
     * Kept as raw strings; AdInterstitial.getByName and AdBanner.getByName can turn such strings
     * into enum values, returning null for unknown ones.
     */
    @SerializedName("interstitial")
    private String mInterstitial;
    @SerializedName("offer_interstitial")
    private String mOfferInterstitial;
    @SerializedName("banner")
    private String mBanner;
    /**
     * A missing key leaves the flag false, since Gson keeps the Java default.
     */
    @SerializedName("startapp_return_ads_enabled")
    private boolean isStartAppReturnAdsEnabled;
    @SerializedName("startapp_splash_enabled")
    private boolean isStartAppSplashEnabled;

    public String getInterstitial() {
        return mInterstitial;
    }

    public String getOfferInterstitial() {
        return mOfferInterstitial;
    }

    public String getBanner() {
        return mBanner;
    }

    public boolean isStartAppReturnAdsEnabled() {
        return isStartAppReturnAdsEnabled;
    }

    public boolean isStartAppSplashEnabled() {
        return isStartAppSplashEnabled;
    }
}
