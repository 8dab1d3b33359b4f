/*
 * Gson maps the account reply onto these fields: account data, ad settings, offer and reward
 * lists, a top offer and update data, with the success flag and message inherited from
 * BaseResponse. Each getter returns its field directly, so a key missing from the JSON gives null
 * for objects and lists and 0 for the int.
 */
package eu.mirinix.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountResponse extends BaseResponse {

    @SerializedName("account")
    private Account mAccount;
    @SerializedName("ad_settings")
    private AdSettings mAdSettings;
    @SerializedName("offers")
    private List<Offer> mOffers;
    @SerializedName("rewards")
    private List<Reward> mRewards;
    @SerializedName("top_offer")
    private EventType mTopOffer;
    @SerializedName("update_packagename")
    private String mUpdatePackageName;

    @SerializedName("last_version_code")
    private int mLastVersionCode;

    /**
     * Held as Long values, so a membership test needs a long or Long argument; List.contains with
     * an Integer never matches.
     */
    @SerializedName("unsupported_version_codes")
    private List<Long> mUnsupportedVersionCodes;

    public int getLastVersionCode() {
        return mLastVersionCode;
    }

    public List<Long> getUnsupportedVersionCodes() {
        return mUnsupportedVersionCodes;
    }

    public String getUpdatePackageName() {
        return mUpdatePackageName;
    }

    public AdSettings getAdSettings() {
        return mAdSettings;
    }

    public Account getAccount() {
        return mAccount;
    }

    public List<Offer> getOffers() {
        return mOffers;
    }

    public List<Reward> getRewards() {
        return mRewards;
    }

    public EventType getTopOffer() {
        return mTopOffer;
    }

    /**
     * Kept as a raw string, unlike top_offer, which is mapped onto EventType.
     */
    @SerializedName("welnodex_offer_type")
    private String welnodexOfferType;

    public String getWelnodexOfferType() {
        return welnodexOfferType;
    }
}
