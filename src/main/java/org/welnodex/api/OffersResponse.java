/*
 * Response to both the offers and the status endpoints, carrying offers, rule statuses and a few
 * settings on top of BaseResponse.
 */
package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.welnodex.PromoteApp;
import org.welnodex.UsageLimitRule;

/**
 * Class holding data of API response
 *
 */

public class OffersResponse extends BaseResponse {

    /**
     * Adds offer data to the success flag and message inherited from BaseResponse.
     */
    @SerializedName("offers")
    private List<PromoteApp> offers;

    /**
     * The JSON key offers_status fills installedApps with UsageLimitRule items.
     */
    @SerializedName("offers_status")
    private List<UsageLimitRule> installedApps;

    /**
     * Gson leaves this at 0, and the flags below at false, when their keys are absent from the
     * JSON.
     */
    @SerializedName("pending_apps_interval_minutes")
    private long pendingAppsCheckerIntervalInMinutes;

    @SerializedName("interstitial_enabled")
    private boolean interstitialEnabled;

    @SerializedName("detect_country_by_ip")
    private boolean detectCountryByIp;

    public List<PromoteApp> getOffers() {
        return offers;
    }

    public List<UsageLimitRule> getInstalledApps() {
        return installedApps;
    }

    public long getPendingAppsCheckerIntervalInMinutes() {
        return pendingAppsCheckerIntervalInMinutes;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public boolean isDetectCountryByIp() {
        return detectCountryByIp;
    }
}
