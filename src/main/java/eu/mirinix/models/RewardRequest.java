/*
 * One entry of a reward request list, adding an amount, request time, payment details and a
 * numeric status to the base offer fields.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class RewardRequest extends BaseOffer {

    @SerializedName("amount")
    private int mAmount;
    @SerializedName("amount_type")
    private String mAmountType;
    /**
     * The request time stays the server's string and is not parsed here.
     */
    @SerializedName("requested_at")
    private String mRequestedAt;
    @SerializedName("payment_details")
    private String mPaymentDetails;
    /**
     * A raw int; this class defines no meaning for its values.
     */
    @SerializedName("status")
    private int mStatus;

    public int getAmount() {
        return mAmount;
    }

    public String getAmountType() {
        return mAmountType;
    }

    public String getRequestedAt() {
        return mRequestedAt;
    }

    public String getPaymentDetails() {
        return mPaymentDetails;
    }

    public int getStatus() {
        return mStatus;
    }

}
