package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

/**
 * A reward: base offer fields plus an amount, an amount type, a feedback type and an event type.
 */
public class Reward extends BaseOffer {

    @SerializedName("amount")
    private int mAmount;
    @SerializedName("amount_type")
    private String mAmountType;
    @SerializedName("feedback_type")
    private String mFeedbackType;
    /**
     * Kept as a plain, package-private string, unlike Offer, which maps event_type onto EventType;
     * EventType.getByName can convert it.
     */
    @SerializedName("event_type")
    String mEventType;

    public String getEventType() {
        return mEventType;
    }

    public int getAmount() {
        return mAmount;
    }

    public String getAmountType() {
        return mAmountType;
    }

    public String getFeedbackType() {
        return mFeedbackType;
    }
}
