/*
 * Holds the user's point total and rank, filled by Gson from the "account" object of an account
 * response.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class Account {

    @SerializedName("points")
    private int mPoints;
    @SerializedName("rank")
    private int mRank;

    public int getPoints() {
        return mPoints;
    }

    public int getRank() {
        return mRank;
    }
}
