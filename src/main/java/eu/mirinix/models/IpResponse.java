/*
 * Reply with a single "ip" string and, unlike other replies, no success flag.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class IpResponse {

    @SerializedName("ip")
    private String mIp;

    public String getIp() {
        return mIp;
    }
}
