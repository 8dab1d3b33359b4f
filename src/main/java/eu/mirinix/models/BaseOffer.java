/*
 * Fields shared by offers, rewards and reward requests, filled by Gson from matching JSON keys and
 * exposed only through getters. It implements Serializable, so it and every subclass can be
 * written with Java serialization.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, adding or removing fields changes the computed one, so
 * instances serialized before such a change would not read back.
 */
public class BaseOffer implements Serializable {

    @SerializedName("id")
    private int mId;
    @SerializedName("title")
    private String mTitle;
    @SerializedName("description")
    private String mDescription;
    @SerializedName("instructions")
    private String mInstructions;
    @SerializedName("icon")
    private String mIcon;
    /**
     * Whole points as an int; a JSON value with a fraction fails to parse.
     */
    @SerializedName("points")
    private int mPoints;
    /**
     * Extra and flags stay unparsed strings here.
     */
    @SerializedName("extra")
    private String mExtra;
    @SerializedName("flags")
    private String mFlags;

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getInstructions() {
        return mInstructions;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getPoints() {
        return mPoints;
    }

    public String getExtra() {
        return mExtra;
    }

    public String getFlags() {
        return mFlags;
    }
}
