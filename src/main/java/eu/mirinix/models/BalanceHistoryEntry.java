/*
 * One balance history line: inherits every offer field, including event type and limits, and adds
 * an amount, its type and a submission time.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class BalanceHistoryEntry extends Offer {

    @SerializedName("amount")
    private int mAmount;
    @SerializedName("amount_type")
    private String mAmountType;
    /**
     * Kept as the server's text; no date parsing happens here.
     */
    @SerializedName("submitted_at")
    private String mSubmittedAt;

    public int getAmount() {
        return mAmount;
    }

    public String getAmountType() {
        return mAmountType;
    }

    public String getSubmittedAt() {
        return mSubmittedAt;
    }
}
