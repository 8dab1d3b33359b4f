package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

import org.welnodex.UsageLimitRule;

/**
 * Class holding data of API response to call of app installation submission
 *
 */

public class InstalledAppResponse extends BaseResponse {

    /**
     * The single rule returned by submit/installed, under "pending_app".
     */
    @SerializedName("pending_app")
    private UsageLimitRule installedApp;

    public UsageLimitRule getInstalledApp() {
        return installedApp;
    }
}
