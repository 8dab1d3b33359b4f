package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.welnodex.UsageLimitRule;

/**
 * Class representing response from API to what pending apps are approved by the server
 *
 */

public class PendingAppsResultResponse extends BaseResponse {

    /**
     * Rules the server returns under "pending_app_results" after submit/completed; success and
     * message come from the base class.
     */
    @SerializedName("pending_app_results")
    private List<UsageLimitRule> installedAppResults;

    public List<UsageLimitRule> getInstalledAppResults() {
        return installedAppResults;
    }
}
