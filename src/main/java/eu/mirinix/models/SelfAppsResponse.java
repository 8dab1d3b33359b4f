/*
 * Reply holding the app list under "apps"; getSelfApps returns null when that key is missing.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SelfAppsResponse extends BaseResponse {

    @SerializedName("apps")
    List<SelfApp> mSelfApps;

    public List<SelfApp> getSelfApps() {
        return mSelfApps;
    }
}
