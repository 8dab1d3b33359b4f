/*
 * Request body for submitting an installed app, with its JSON field names set through Gson
 * SerializedName.
 */
package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

/**
 * Class for representing payload for tracking app installations
 *
 */

public class InstallSubmitRequest {

    @SerializedName("click_timestamp")
    private long clickTimestamp;

    @SerializedName("order_id")
    private String orderId;

    @SerializedName("account_hash")
    private String accountHash;

    @SerializedName("custom_param")
    private String customParam;

    @SerializedName("install_timestamp")
    private long installTimestamp;

    /**
     * The argument order differs from the field order. Both timestamps are long and sit next to
     * each other, so swapping them still compiles.
     */
    public InstallSubmitRequest(String orderId, String customParam, String accountHash, long clickTimestamp, long installTimestamp) {
        this.orderId = orderId;
        this.customParam = customParam;
        this.accountHash = accountHash;
        this.clickTimestamp = clickTimestamp;
        this.installTimestamp = installTimestamp;
    }
}
