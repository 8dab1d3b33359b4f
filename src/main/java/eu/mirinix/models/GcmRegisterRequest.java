/*
 * Request body carrying the push registration token under the "gcm_reg_id" key.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class GcmRegisterRequest {

    @SerializedName("gcm_reg_id")
    private String mGcmRegisterId;

    public GcmRegisterRequest(String gcmRegisterId) {
        this.mGcmRegisterId = gcmRegisterId;
    }
}
