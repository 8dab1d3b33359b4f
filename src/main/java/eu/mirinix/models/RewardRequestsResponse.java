/*
 * Reply wrapping the reward request list under "requests", which is null if that key is absent.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RewardRequestsResponse extends BaseResponse {

    @SerializedName("requests")
    private List<RewardRequest> mRequests;

    public List<RewardRequest> getRequests() {
        return mRequests;
    }
}
