/*
 * Gson fills the two fields from the reply's JSON through their SerializedName keys, and the
 * getters only read them back.
 */
package org.welnodex.api;

import com.google.gson.annotations.SerializedName;

/**
 * Class holders status of call to API
 *
 */

public class BaseResponse {

    /**
     * The JSON key "success" maps to this field; if the key is absent, the field stays false.
     */
    @SerializedName("success")
    private boolean isSuccessfull;

    /**
     * Null when the reply has no message key.
     */
    @SerializedName("message")
    private String message;

    public BaseResponse(boolean isSuccessfull, String message) {
        this.isSuccessfull = isSuccessfull;
        this.message = message;
    }

    /**
     * Leaves success false and message null.
     */
    public BaseResponse() {
    }

    public boolean isSuccessfull() {
        return isSuccessfull;
    }

    public String getMessage() {
        return message;
    }
}
