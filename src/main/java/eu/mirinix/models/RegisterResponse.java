/*
 * Registration reply with an email and an invite code alongside the inherited success flag and
 * message.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class RegisterResponse extends BaseResponse {

    @SerializedName("email")
    private String mEmail;
    @SerializedName("invite_code")
    private String mInviteCode;

    public String getEmail() {
        return mEmail;
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    /**
     * Reads the message through getMessage because that field is private to BaseResponse.
     */
    @Override
    public String toString() {
        return "RegisterResponse{" +
                "mEmail='" + mEmail + '\'' +
                ", mInviteCode='" + mInviteCode + '\'' +
                ", mMessage='" + getMessage() + '\'' +
                '}';
    }
}
