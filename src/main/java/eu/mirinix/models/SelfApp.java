/*
 * An app entry with package name, title and description, read from the "packagename", "title" and
 * "description" keys.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class SelfApp {

    @SerializedName("packagename")
    private String mPackagename;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("description")
    private String mDescription;

    public String getPackagename() {
        return mPackagename;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
