/*
 * Registration body with name and invite code, filled through setters; a field never set stays
 * null.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class RegisterRequest {

    @SerializedName("name")
    private String mName;
    @SerializedName("invite_code")
    private String mInviteCode;


    public void setName(String name) {
        mName = name;
    }

    public void setInviteCode(String inviteCode) {
        mInviteCode = inviteCode;
    }

}
