/*
 * Reply to an offer submission that adds a points value to the base result.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class SubmitOfferResponse extends BaseResponse {

    @SerializedName("points")
    private int mPoints;

    public int getPoints() {
        return mPoints;
    }
}
