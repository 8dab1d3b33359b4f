/*
 * Common envelope for server replies: a success flag and a message, read from "success" and
 * "message".
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class BaseResponse {

    /**
     * Defaults to false when the key is missing, so such a reply counts as unsuccessful.
     */
    @SerializedName("success")
    private boolean mIsSuccessful;
    @SerializedName("message")
    private String mMessage;

    public boolean isSuccessful() {
        return mIsSuccessful;
    }

    /**
     * Used when Gson builds instances; the two-argument constructor builds a reply in code without
     * JSON.
     */
    public BaseResponse() {
    }

    public BaseResponse(boolean isSuccesfull, String message) {
        mIsSuccessful = isSuccesfull;
        mMessage = message;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
