/*
 * Referral reply: the number of referrals and the can_referrer flag, which is false when that key
 * is missing.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

public class ReferralsResponse extends BaseResponse {

    @SerializedName("referrals")
    private int mReferrals;
    @SerializedName("can_referrer")
    private boolean mCanReferrer;

    public int getReferrals() {
        return mReferrals;
    }

    public boolean canReferrer() {
        return mCanReferrer;
    }
}
