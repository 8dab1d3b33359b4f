/*
 * Body sent when submitting an offer: a string id, the numeric offer id, the points and free text
 * under "more", all set once by the constructor.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class SubmitOfferRequest {

    @SerializedName("id")
    private String mId;
    @SerializedName("offer_id")
    private int mOfferId;
    @SerializedName("points")
    private int mPoints;
    @SerializedName("more")
    private String mMore;

    public SubmitOfferRequest(String id, int offerId, int points, String more) {
        mId = id;
        mOfferId = offerId;
        mPoints = points;
        mMore = more;
    }
}
