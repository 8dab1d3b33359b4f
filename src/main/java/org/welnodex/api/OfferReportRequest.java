package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

/**
 * Class for representing payload for reporting an issue with an offer
 *
 */

public class OfferReportRequest {

    @SerializedName("id")
    private String offerId;
    @SerializedName("issue_type")
    private String issueType;
    @SerializedName("comment")
    private String comment;

    /**
     * Body of the report call, sent as "id", "issue_type" and "comment" in the same order as the
     * parameters.
     */
    public OfferReportRequest(String offerId, String issueType, String comment) {
        this.offerId = offerId;
        this.issueType = issueType;
        this.comment = comment;
    }
}
