package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.welnodex.UsageLimitRule;

/**
 * Class for representing JSON payload for fulfilled app rules.
 *
 */

public class PendingAppsRequest {

    /**
     * Serialized as "pending_apps" and sent as the body of the submit/completed call.
     */
    @SerializedName("pending_apps")
    private List<UsageLimitRule> installedApps;

    public PendingAppsRequest(List<UsageLimitRule> installedApps) {
        this.installedApps = installedApps;
    }
}
