/*
 * An offer as listed by the server: base offer fields plus an event type and a repeat limit of
 * max_times per per_days.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Offer extends BaseOffer implements Serializable {

    @SerializedName("event_type")
    private EventType mEventType;

    @SerializedName("max_times")
    private int mMaxTimes;

    @SerializedName("per_days")
    private int mPerDays;

    private String metaData;

    public EventType getEventType() {
        return mEventType;
    }

    public int getMaxTimes() {
        return mMaxTimes;
    }

    public int getPerDays() {
        return mPerDays;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }
}
