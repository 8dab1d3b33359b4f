package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

/**
 * Class holding server response to IP info call
 *
 */

public class IpInfoResponse {

    /**
     * Filled from JSON but never exposed; only the country is read.
     */
    @SerializedName("ip")
    private String ip;
    @SerializedName("country")
    private String country;

    public String getCountry() {
        return country;
    }
}
