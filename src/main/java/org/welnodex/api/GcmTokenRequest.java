package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

/**
 * Class for representing payload carrying the GCM token.
 *
 */
public class GcmTokenRequest {

    /**
     * Only written out, as "gcm_token"; no getter reads it back.
     */
    @SerializedName("gcm_token")
    private String gcmToken;

    public GcmTokenRequest(String gcmToken) {
        this.gcmToken = gcmToken;
    }
}
